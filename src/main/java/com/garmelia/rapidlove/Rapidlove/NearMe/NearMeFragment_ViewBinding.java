/*
 * Binds NearMeFragment's two ImageView fields, ButtonSettings to the view with id send_private and
 * ButtonNewPost to the view with id new_post, and unbind clears both. Each lookup fails when its
 * id is missing or its view is not an ImageView.
 */
package com.garmelia.rapidlove.Rapidlove.NearMe;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmelia.rapidlove.R;

public class NearMeFragment_ViewBinding implements Unbinder {
  private NearMeFragment target;

  @UiThread
  public NearMeFragment_ViewBinding(NearMeFragment target, View source) {
    this.target = target;

    target.ButtonSettings = Utils.findRequiredViewAsType(source, R.id.send_private, "field 'ButtonSettings'", ImageView.class);
    target.ButtonNewPost = Utils.findRequiredViewAsType(source, R.id.new_post, "field 'ButtonNewPost'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NearMeFragment target = this.target;
    // Unbinding twice throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ButtonSettings = null;
    target.ButtonNewPost = null;
  }
}
