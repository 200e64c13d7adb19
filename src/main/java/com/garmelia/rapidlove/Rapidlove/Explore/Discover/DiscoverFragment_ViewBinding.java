/*
 * Connects the discover screen's fragment fields to the views in its layout by resource id, and
 * clears them when the screen is released. The constructor resolves each id under the source view
 * and assigns it with its expected class. The unbind method nulls every field it set and works
 * once per binding.
 */
package com.garmelia.rapidlove.Rapidlove.Explore.Discover;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmelia.rapidlove.R;

public class DiscoverFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind, where clearing it marks the binding as used up.
   */
  private DiscoverFragment target;

  @UiThread
  public DiscoverFragment_ViewBinding(DiscoverFragment target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing under the source view or the view has a different
    // class.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swiperefreshlayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.rvComments = Utils.findRequiredViewAsType(source, R.id.recentsRecycleView, "field 'rvComments'", RecyclerView.class);
    target.mProgressLayout = Utils.findRequiredViewAsType(source, R.id.prograss_layout, "field 'mProgressLayout'", RelativeLayout.class);
    target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'mEmptyLayout'", RelativeLayout.class);
    // The root view is bound as a RelativeLayout and stored in the field named holdout.
    target.holdout = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'holdout'", RelativeLayout.class);
    target.rvUsers = Utils.findRequiredViewAsType(source, R.id.horizontal_recycler_view, "field 'rvUsers'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscoverFragment target = this.target;
    // A repeated unbind throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.rvComments = null;
    target.mProgressLayout = null;
    target.mEmptyLayout = null;
    target.holdout = null;
    target.rvUsers = null;
  }
}
