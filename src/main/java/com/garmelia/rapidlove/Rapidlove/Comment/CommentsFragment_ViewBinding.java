/*
 * Connects the comment screen's fragment fields to views in its layout by resource id, and
 * releases them when the screen is torn down. The constructor looks up each id under the given
 * root view and assigns the result to the matching field on the fragment. The unbind method nulls
 * those same fields and may run only once per binding.
 */
package com.garmelia.rapidlove.Rapidlove.Comment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Utils.views.SendCommentButton;

public class CommentsFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; it is cleared on unbind so a second unbind can be
   * detected.
   */
  private CommentsFragment target;

  @UiThread
  public CommentsFragment_ViewBinding(CommentsFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent under the source view or the view is not of the
    // stated class.
    target.contentRoot = Utils.findRequiredViewAsType(source, R.id.contentRoot, "field 'contentRoot'", LinearLayout.class);
    target.rvComments = Utils.findRequiredViewAsType(source, R.id.rvComments, "field 'rvComments'", RecyclerView.class);
    target.llAddComment = Utils.findRequiredViewAsType(source, R.id.llAddComment, "field 'llAddComment'", LinearLayout.class);
    target.etComment = Utils.findRequiredViewAsType(source, R.id.etComment, "field 'etComment'", EditText.class);
    target.btnSendComment = Utils.findRequiredViewAsType(source, R.id.btnSendComment, "field 'btnSendComment'", SendCommentButton.class);
    target.mUserNotFoundLayout = Utils.findRequiredViewAsType(source, R.id.layout_userNotFound_wrapper, "field 'mUserNotFoundLayout'", LinearLayout.class);
    // This one is stored as a plain View, so no class check is done.
    target.rootView = Utils.findRequiredView(source, R.id.root_view, "field 'rootView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentsFragment target = this.target;
    // A second call finds the target already null and fails instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentRoot = null;
    target.rvComments = null;
    target.llAddComment = null;
    target.etComment = null;
    target.btnSendComment = null;
    target.mUserNotFoundLayout = null;
    target.rootView = null;
  }
}
