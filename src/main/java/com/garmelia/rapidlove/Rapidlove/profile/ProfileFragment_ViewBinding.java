/*
 * Connects ProfileFragment's twelve @BindView fields to views under a given root and later nulls
 * them. The only constructor takes that root explicitly, because a fragment has no window of its
 * own. For ProfileFragment the root is the view inflated in onCreateView and passed to
 * ButterKnife.bind. Between construction and the first unbind the binding holds the fragment, and
 * a second unbind throws.
 */
package com.garmelia.rapidlove.Rapidlove.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmelia.rapidlove.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileFragment_ViewBinding implements Unbinder {
  private ProfileFragment target;

  @UiThread
  public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given type, and the
    // message names the field being filled.
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.ivLogo, "field 'ivLogo'", TextView.class);
    target.fullname = Utils.findRequiredViewAsType(source, R.id.fullname, "field 'fullname'", TextView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
    target.ivUserProfilePhoto = Utils.findRequiredViewAsType(source, R.id.ivUserProfilePhoto, "field 'ivUserProfilePhoto'", CircleImageView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.edit_profile = Utils.findRequiredViewAsType(source, R.id.edit_profile, "field 'edit_profile'", TextView.class);
    target.posts_count = Utils.findRequiredViewAsType(source, R.id.posts_count, "field 'posts_count'", TextView.class);
    target.followers_count = Utils.findRequiredViewAsType(source, R.id.followers_count, "field 'followers_count'", TextView.class);
    target.following_count = Utils.findRequiredViewAsType(source, R.id.following_count, "field 'following_count'", TextView.class);
    // The field names differ from their ids here. ButtonSettings comes from send_private and
    // ButtonAdd from new_post, so renaming either id must be matched here and in the @BindView
    // annotations.
    target.ButtonSettings = Utils.findRequiredViewAsType(source, R.id.send_private, "field 'ButtonSettings'", ImageView.class);
    target.ButtonAdd = Utils.findRequiredViewAsType(source, R.id.new_post, "field 'ButtonAdd'", ImageView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swiperefreshlayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The fragment is copied to a local before the field is cleared, so the fields below can still
    // be nulled. The null check allows unbind only once.
    ProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's view fields are null until the next bind, which happens when
    // onCreateView runs again.
    target.ivLogo = null;
    target.fullname = null;
    target.username = null;
    target.ivUserProfilePhoto = null;
    target.description = null;
    target.edit_profile = null;
    target.posts_count = null;
    target.followers_count = null;
    target.following_count = null;
    target.ButtonSettings = null;
    target.ButtonAdd = null;
    target.swipeRefreshLayout = null;
  }
}
