/*
 * Binds the six start-screen views of a StartActivity to its fields by resource id, and nulls the
 * same fields again in unbind.
 */
package com.pridatra.catchtoy.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.pridatra.catchtoy.R;

public class StartActivity$$ViewBinder<T extends StartActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every view is looked up as required. A layout that lacks one of these ids, or holds a view of
   * another type, stops binding with an error naming the field instead of leaving it null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.start_bg, "field 'mStartBg'");
    target.mStartBg = finder.castView(view, R.id.start_bg, "field 'mStartBg'");
    view = finder.findRequiredView(source, R.id.start_bg2, "field 'mStartBg2'");
    target.mStartBg2 = finder.castView(view, R.id.start_bg2, "field 'mStartBg2'");
    view = finder.findRequiredView(source, R.id.start_bg_ad, "field 'mStartBgAd'");
    target.mStartBgAd = finder.castView(view, R.id.start_bg_ad, "field 'mStartBgAd'");
    view = finder.findRequiredView(source, R.id.start_rl, "field 'mLayout'");
    target.mLayout = finder.castView(view, R.id.start_rl, "field 'mLayout'");
    view = finder.findRequiredView(source, R.id.start_skip_count_down, "field 'mCountDownTextView'");
    target.mCountDownTextView = finder.castView(view, R.id.start_skip_count_down, "field 'mCountDownTextView'");
    view = finder.findRequiredView(source, R.id.start_ad_layout, "field 'adLayout'");
    target.adLayout = finder.castView(view, R.id.start_ad_layout, "field 'adLayout'");
  }

  @Override public void unbind(T target) {
    target.mStartBg = null;
    target.mStartBg2 = null;
    target.mStartBgAd = null;
    target.mLayout = null;
    target.mCountDownTextView = null;
    target.adLayout = null;
  }
}
