/*
 * Copies the four views HomeToysListFragment uses out of an inflated layout into its
 * package-visible fields, and clears them again. bind finds each required id in the source through
 * ButterKnife's Finder, then casts it to the field's type. unbind sets the same four fields to
 * null so the fragment stops holding the views.
 */
package com.pridatra.catchtoy.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.pridatra.catchtoy.R;

public class HomeToysListFragment$$ViewBinder<T extends HomeToysListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name only labels the error ButterKnife raises when this id is absent or the
    // view has another type.
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mRefreshLayout'");
    target.mRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.swipe_refresh_layout, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.data_empty, "field 'mDataEmptyLayout'");
    target.mDataEmptyLayout = (RelativeLayout) finder.castView(view, R.id.data_empty, "field 'mDataEmptyLayout'");
    view = finder.findRequiredView(source, R.id.network_exception_layout, "field 'mNetworkException'");
    target.mNetworkException = (RelativeLayout) finder.castView(view, R.id.network_exception_layout, "field 'mNetworkException'");
    view = finder.findRequiredView(source, R.id.toys_list, "field 'mToysRecyclerView'");
    target.mToysRecyclerView = (RecyclerView) finder.castView(view, R.id.toys_list, "field 'mToysRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRefreshLayout = null;
    target.mDataEmptyLayout = null;
    target.mNetworkException = null;
    target.mToysRecyclerView = null;
  }
}
