/*
 * Binds the nine views of the share screen into the matching fields of a ShareActivity and clears
 * them again. bind looks up each view by its resource id in the given source and casts it to the
 * field's type. unbind nulls the same fields, so the activity no longer holds those views. The two
 * methods cover the same fields and must change together when a field is added or removed.
 */
package com.pridatra.catchtoy.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.pridatra.catchtoy.R;

public class ShareActivity$$ViewBinder<T extends ShareActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required: a missing id, or a view of the wrong type, makes the Finder fail with
   * the quoted field description instead of leaving the field null. The local view is reused for
   * every pair of find and cast.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.share_img, "field 'mShare'");
    target.mShare = finder.castView(view, R.id.share_img, "field 'mShare'");
    view = finder.findRequiredView(source, R.id.network_exception_layout, "field 'mNetworkException'");
    target.mNetworkException = finder.castView(view, R.id.network_exception_layout, "field 'mNetworkException'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.share_layout, "field 'mShareLayout'");
    target.mShareLayout = finder.castView(view, R.id.share_layout, "field 'mShareLayout'");
    view = finder.findRequiredView(source, R.id.share_to_circle, "field 'mShareToCircle'");
    target.mShareToCircle = finder.castView(view, R.id.share_to_circle, "field 'mShareToCircle'");
    view = finder.findRequiredView(source, R.id.share_to_friend, "field 'mShareToFriend'");
    target.mShareToFriend = finder.castView(view, R.id.share_to_friend, "field 'mShareToFriend'");
    view = finder.findRequiredView(source, R.id.share_to_qq, "field 'mShareToQQ'");
    target.mShareToQQ = finder.castView(view, R.id.share_to_qq, "field 'mShareToQQ'");
    view = finder.findRequiredView(source, R.id.share_to_q_zone, "field 'mShareToQZone'");
    target.mShareToQZone = finder.castView(view, R.id.share_to_q_zone, "field 'mShareToQZone'");
  }

  @Override public void unbind(T target) {
    target.mShare = null;
    target.mNetworkException = null;
    target.mToolbar = null;
    target.mRefreshLayout = null;
    target.mShareLayout = null;
    target.mShareToCircle = null;
    target.mShareToFriend = null;
    target.mShareToQQ = null;
    target.mShareToQZone = null;
  }
}
