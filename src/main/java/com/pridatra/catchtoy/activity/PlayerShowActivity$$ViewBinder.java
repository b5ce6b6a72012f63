/*
 * Copies the views of a PlayerShowActivity layout into the activity's package-visible fields, and
 * clears those fields again. bind must run after the activity's content view is set, because each
 * lookup searches the source for a view by id. unbind undoes each assignment that bind makes.
 */
package com.pridatra.catchtoy.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.pridatra.catchtoy.R;

public class PlayerShowActivity$$ViewBinder<T extends com.pridatra.catchtoy.activity.PlayerShowActivity>
		implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
		target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
		view = finder.findRequiredView(source, R.id.rv_player_list, "field 'recyclePlayerView'");
		target.recyclePlayerView = finder.castView(view, R.id.rv_player_list, "field 'recyclePlayerView'");
		view = finder.findRequiredView(source, R.id.swipe_refresh_widget, "field 'mRefreshLayout'");
		target.mRefreshLayout = finder.castView(view, R.id.swipe_refresh_widget, "field 'mRefreshLayout'");
		view = finder.findRequiredView(source, R.id.empty_layout, "field 'emptyLayout'");
		target.emptyLayout = finder.castView(view, R.id.empty_layout, "field 'emptyLayout'");
		view = finder.findRequiredView(source, R.id.rl_comment_layout, "field 'commentLayout'");
		target.commentLayout = finder.castView(view, R.id.rl_comment_layout, "field 'commentLayout'");
		view = finder.findRequiredView(source, R.id.tv_player_show_btn, "field 'btnSendComment'");
		target.btnSendComment = finder.castView(view, R.id.tv_player_show_btn, "field 'btnSendComment'");
		view = finder.findRequiredView(source, R.id.et_player_show_comment, "field 'etSendComment'");
		target.etSendComment = finder.castView(view, R.id.et_player_show_comment, "field 'etSendComment'");
	}

	@Override
	public void unbind(T target) {
		target.mToolbar = null;
		target.recyclePlayerView = null;
		target.mRefreshLayout = null;
		target.emptyLayout = null;
		target.commentLayout = null;
		target.btnSendComment = null;
		target.etSendComment = null;
	}
}
