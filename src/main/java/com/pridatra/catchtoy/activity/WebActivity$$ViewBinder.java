/*
 * Copies the four views of the web screen into the activity's fields and clears them again,
 * following ButterKnife's binder contract: bind looks up each view by id and casts it to the
 * field's type, and unbind sets the same fields to null.
 */
package com.pridatra.catchtoy.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.widget.WebContainer;

public class WebActivity$$ViewBinder<T extends WebActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout missing any of these ids fails here, naming the quoted
   * field, instead of leaving that field null.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.detail_refresh_layout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.detail_refresh_layout, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.container, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.container, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.network_exception_layout, "field 'mNetworkExceptionLayout'");
    target.mNetworkExceptionLayout = finder.castView(view, R.id.network_exception_layout, "field 'mNetworkExceptionLayout'");
  }

  /**
   * Releases only the four view references that bind set.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mSwipeRefreshLayout = null;
    target.mWebView = null;
    target.mNetworkExceptionLayout = null;
  }
}
