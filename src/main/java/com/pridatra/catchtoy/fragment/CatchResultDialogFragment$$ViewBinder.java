/*
 * Finds the five views of CatchResultDialogFragment by resource id and casts each into the
 * matching field, reporting the field name when a required view is absent; unbind sets all five
 * fields back to null.
 */
package com.pridatra.catchtoy.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pridatra.catchtoy.R;

public class CatchResultDialogFragment$$ViewBinder<T extends CatchResultDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // mResultLayout comes from R.id.result and mWin from R.id.win_bg, so each of these five ids
    // must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.retry, "field 'mRetry'");
    target.mRetry = finder.castView(view, R.id.retry, "field 'mRetry'");
    view = finder.findRequiredView(source, R.id.cancel, "field 'mCancel'");
    target.mCancel = finder.castView(view, R.id.cancel, "field 'mCancel'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.result, "field 'mResultLayout'");
    target.mResultLayout = finder.castView(view, R.id.result, "field 'mResultLayout'");
    view = finder.findRequiredView(source, R.id.win_bg, "field 'mWin'");
    target.mWin = finder.castView(view, R.id.win_bg, "field 'mWin'");
  }

  @Override public void unbind(T target) {
    target.mRetry = null;
    target.mCancel = null;
    target.mTitle = null;
    target.mResultLayout = null;
    target.mWin = null;
  }
}
