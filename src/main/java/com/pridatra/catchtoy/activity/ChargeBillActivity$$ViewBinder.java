/*
 * Connects the six views in ChargeBillActivity's layout to its @Bind fields: the toolbar, app bar,
 * bill RecyclerView, swipe-refresh container, empty-data layout and network-exception layout. bind
 * looks up each id in the source with ButterKnife's required lookup and casts the view to the
 * field type. unbind sets the same six fields back to null.
 */
package com.pridatra.catchtoy.activity;

import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.pridatra.catchtoy.R;

public class ChargeBillActivity$$ViewBinder<T extends ChargeBillActivity>
  implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup passes the field name as a description, so a missing id or wrong view type can
    // be reported against the field that needed it.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.appbar_layout, "field 'mBarLayout'");
    target.mBarLayout = (AppBarLayout) finder.castView(view, R.id.appbar_layout, "field 'mBarLayout'");
    view = finder.findRequiredView(source, R.id.bill_list, "field 'mBillListRecyclerView'");
    target.mBillListRecyclerView = (RecyclerView) finder.castView(view, R.id.bill_list, "field 'mBillListRecyclerView'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mRefreshLayout'");
    target.mRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.swipe_refresh_layout, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.data_empty, "field 'mDataEmptyLayout'");
    target.mDataEmptyLayout = (RelativeLayout) finder.castView(view, R.id.data_empty, "field 'mDataEmptyLayout'");
    view = finder.findRequiredView(source, R.id.network_exception_layout, "field 'mNetworkException'");
    target.mNetworkException = (RelativeLayout) finder.castView(view, R.id.network_exception_layout, "field 'mNetworkException'");
  }

  /**
   * Releases every bound view reference, in the same order and for the same fields that bind
   * assigned.
   */
  @Override
  public void unbind(T target) {
    target.mToolbar = null;
    target.mBarLayout = null;
    target.mBillListRecyclerView = null;
    target.mRefreshLayout = null;
    target.mDataEmptyLayout = null;
    target.mNetworkException = null;
  }
}
