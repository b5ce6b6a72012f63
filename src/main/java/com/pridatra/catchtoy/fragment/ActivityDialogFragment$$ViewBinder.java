/*
 * Looks up the two ImageViews of ActivityDialogFragment by resource id and assigns them to its
 * fields, reporting the field name when a required view is missing; unbind clears both references.
 */
package com.pridatra.catchtoy.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.pridatra.catchtoy.R;

public class ActivityDialogFragment$$ViewBinder<T extends ActivityDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_img, "field 'mActivityImg'");
    target.mActivityImg = finder.castView(view, R.id.activity_img, "field 'mActivityImg'");
    view = finder.findRequiredView(source, R.id.close_activity, "field 'mCloseActivity'");
    target.mCloseActivity = finder.castView(view, R.id.close_activity, "field 'mCloseActivity'");
  }

  /**
   * Drops the view references so they are not held past the view's lifetime.
   */
  @Override public void unbind(T target) {
    target.mActivityImg = null;
    target.mCloseActivity = null;
  }
}
