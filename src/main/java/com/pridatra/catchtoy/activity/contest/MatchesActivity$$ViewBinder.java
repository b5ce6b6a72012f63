/*
 * Binds six views of the matches layout into the fields of a MatchesActivity by resource id. bind
 * looks up each view in the source, casts it to the field's type and stores it on the target.
 * unbind sets the same six fields back to null. MatchesActivity calls ButterKnife.bind(this) in
 * onCreate before it touches any of these fields.
 */
package com.pridatra.catchtoy.activity.contest;

import android.view.View;

import butterknife.ButterKnife;

import com.pridatra.catchtoy.R;

public class MatchesActivity$$ViewBinder<T extends MatchesActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field description is the text Butter Knife puts in its error when a required view
    // is missing or has the wrong type.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.collapse_toolbar, "field 'mCollapseToolbar'");
    target.mCollapseToolbar = finder.castView(view, R.id.collapse_toolbar, "field 'mCollapseToolbar'");
    view = finder.findRequiredView(source, R.id.matches_list, "field 'mContestRecyclerView'");
    target.mContestRecyclerView = finder.castView(view, R.id.matches_list, "field 'mContestRecyclerView'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.data_empty, "field 'mDataEmptyLayout'");
    target.mDataEmptyLayout = finder.castView(view, R.id.data_empty, "field 'mDataEmptyLayout'");
    view = finder.findRequiredView(source, R.id.network_exception_layout, "field 'mNetworkException'");
    target.mNetworkException = finder.castView(view, R.id.network_exception_layout, "field 'mNetworkException'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mCollapseToolbar = null;
    target.mContestRecyclerView = null;
    target.mRefreshLayout = null;
    target.mDataEmptyLayout = null;
    target.mNetworkException = null;
  }
}
