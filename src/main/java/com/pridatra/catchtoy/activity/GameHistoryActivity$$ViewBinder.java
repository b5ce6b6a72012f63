/*
 * Puts the six views of the game history screen into the fields of a GameHistoryActivity by
 * resource id. bind casts each found view to its field's type, and unbind clears the same fields.
 * The activity's onCreate binds before initViews reads them.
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

public class GameHistoryActivity$$ViewBinder<T extends com.pridatra.catchtoy.activity.GameHistoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each required lookup fails with an error naming the field when its id is missing, and
    // binding stops there.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.appbar_layout, "field 'mBarLayout'");
    target.mBarLayout = finder.castView(view, R.id.appbar_layout, "field 'mBarLayout'");
    // The bill_list id supplies the list that the activity fills with game records.
    view = finder.findRequiredView(source, R.id.bill_list, "field 'mBillListRecyclerView'");
    target.mBillListRecyclerView = finder.castView(view, R.id.bill_list, "field 'mBillListRecyclerView'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.data_empty, "field 'mDataEmptyLayout'");
    target.mDataEmptyLayout = finder.castView(view, R.id.data_empty, "field 'mDataEmptyLayout'");
    view = finder.findRequiredView(source, R.id.network_exception_layout, "field 'mNetworkException'");
    target.mNetworkException = finder.castView(view, R.id.network_exception_layout, "field 'mNetworkException'");
  }

  /**
   * Clearing these references lets the target drop the view hierarchy; the views themselves are
   * left unchanged.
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
