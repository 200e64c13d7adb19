/*
 * Connects UsersBothFragment's four view fields to the views with matching ids in its inflated
 * layout and clears them in unbind. The constructor runs when onCreateView calls ButterKnife.bind;
 * each lookup fails if the id is missing or the view has a different type.
 */
package com.garmelia.rapidlove.Rapidlove.NearMe.Both;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmelia.rapidlove.R;

public class UsersBothFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment being bound, until unbind sets it to null.
   */
  private UsersBothFragment target;

  @UiThread
  public UsersBothFragment_ViewBinding(UsersBothFragment target, View source) {
    this.target = target;

    // The field name in quotes labels this lookup in the error raised when the view is not found.
    target.mProgressLayout = Utils.findRequiredViewAsType(source, R.id.prograss_layout, "field 'mProgressLayout'", RelativeLayout.class);
    target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'mEmptyLayout'", RelativeLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swiperefreshlayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UsersBothFragment target = this.target;
    // Calling unbind a second time throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressLayout = null;
    target.mEmptyLayout = null;
    target.swipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
