/*
 * Fills and clears the ten view fields that MatchRoomsActivity marks with @Bind: the toolbars, the
 * toy icon and name, the machine grid, the refresh layout, the empty and network-error layouts,
 * the count text and the price text. bind finds each view by id in the source and casts it to the
 * field's type, including the CircleImageView and CollapsingToolbarLayout fields. unbind sets all
 * ten fields to null. Each lookup is required, so a layout lacking any of these ids makes bind
 * fail instead of leaving a field null.
 */
package com.pridatra.catchtoy.activity.contest;

import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.widget.CircleImageView;

public class MatchRoomsActivity$$ViewBinder<T extends MatchRoomsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Lookups run in field order. The quoted field name only labels the error raised when a view is
   * missing or of the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.collapse_toolbar, "field 'mCollapseToolbar'");
    target.mCollapseToolbar = finder.castView(view, R.id.collapse_toolbar, "field 'mCollapseToolbar'");
    view = finder.findRequiredView(source, R.id.toy_icon, "field 'mIcon'");
    target.mIcon = finder.castView(view, R.id.toy_icon, "field 'mIcon'");
    view = finder.findRequiredView(source, R.id.toy_name, "field 'mToyName'");
    target.mToyName = finder.castView(view, R.id.toy_name, "field 'mToyName'");
    view = finder.findRequiredView(source, R.id.machines_list, "field 'mMachinesRecyclerView'");
    target.mMachinesRecyclerView = finder.castView(view, R.id.machines_list, "field 'mMachinesRecyclerView'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.data_empty, "field 'mDataEmptyLayout'");
    target.mDataEmptyLayout = finder.castView(view, R.id.data_empty, "field 'mDataEmptyLayout'");
    view = finder.findRequiredView(source, R.id.network_exception_layout, "field 'mNetworkException'");
    target.mNetworkException = finder.castView(view, R.id.network_exception_layout, "field 'mNetworkException'");
    view = finder.findRequiredView(source, R.id.machines_count, "field 'mMachinesCount'");
    target.mMachinesCount = finder.castView(view, R.id.machines_count, "field 'mMachinesCount'");
    view = finder.findRequiredView(source, R.id.price, "field 'mPrice'");
    target.mPrice = finder.castView(view, R.id.price, "field 'mPrice'");
  }

  /**
   * Nulls exactly the fields bind set, leaving the target holding no views.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mCollapseToolbar = null;
    target.mIcon = null;
    target.mToyName = null;
    target.mMachinesRecyclerView = null;
    target.mRefreshLayout = null;
    target.mDataEmptyLayout = null;
    target.mNetworkException = null;
    target.mMachinesCount = null;
    target.mPrice = null;
  }
}
