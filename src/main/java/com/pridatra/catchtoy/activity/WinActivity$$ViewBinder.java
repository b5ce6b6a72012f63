/*
 * Binds the five views of the WinActivity layout into its fields and clears them again. bind looks
 * up each id in the given source, failing if a view is missing, and casts it to the field's type;
 * unbind sets the same fields to null so the views are no longer held.
 */
package com.pridatra.catchtoy.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.pridatra.catchtoy.R;

public class WinActivity$$ViewBinder<T extends com.pridatra.catchtoy.activity.WinActivity>
		implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
		target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
		view = finder.findRequiredView(source, R.id.grid_win, "field 'mWinGrid'");
		target.mWinGrid = finder.castView(view, R.id.grid_win, "field 'mWinGrid'");
		view = finder.findRequiredView(source, R.id.go, "field 'mGo'");
		target.mGo = finder.castView(view, R.id.go, "field 'mGo'");
		view = finder.findRequiredView(source, R.id.share_layout, "field 'mShareLayout'");
		target.mShareLayout = finder.castView(view, R.id.share_layout, "field 'mShareLayout'");
		view = finder.findRequiredView(source, R.id.share_to_circle_in_win, "field 'mShareButton'");
		target.mShareButton = finder.castView(view, R.id.share_to_circle_in_win, "field 'mShareButton'");
	}

	/**
	 * Only the fields set in bind are cleared here, so a field added to bind needs a matching line
	 * in this method.
	 */
	@Override
	public void unbind(T target) {
		target.mToolbar = null;
		target.mWinGrid = null;
		target.mGo = null;
		target.mShareLayout = null;
		target.mShareButton = null;
	}
}
