/*
 * Fills and clears the four view fields that MatchDetailActivity marks with @Bind. bind looks up
 * each view by its id in the source, casts it to the field's type and stores it on the target.
 * unbind sets the same four fields back to null. Every lookup is required, so a layout missing one
 * of these ids makes bind fail rather than leave a field null.
 */
package com.pridatra.catchtoy.activity.contest;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.pridatra.catchtoy.R;

public class MatchDetailActivity$$ViewBinder<T extends MatchDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The quoted field name is only a label used in the error raised when the view is missing or
    // has the wrong type.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.users_list, "field 'mUserListRecyclerView'");
    target.mUserListRecyclerView = finder.castView(view, R.id.users_list, "field 'mUserListRecyclerView'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.network_exception_layout, "field 'mNetworkException'");
    target.mNetworkException = finder.castView(view, R.id.network_exception_layout, "field 'mNetworkException'");
  }

  /**
   * Nulls exactly the fields bind set, so the target keeps no views once unbound.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mUserListRecyclerView = null;
    target.mRefreshLayout = null;
    target.mNetworkException = null;
  }
}
