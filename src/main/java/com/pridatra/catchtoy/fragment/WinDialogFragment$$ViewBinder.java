/*
 * Binds the win dialog's ImageView field to the view with id win_bg and clears it on unbind.
 */
package com.pridatra.catchtoy.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.pridatra.catchtoy.R;

public class WinDialogFragment$$ViewBinder<T extends WinDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The win_bg view must exist in the source, or binding fails and names mWinIcon.
    view = finder.findRequiredView(source, R.id.win_bg, "field 'mWinIcon'");
    target.mWinIcon = finder.castView(view, R.id.win_bg, "field 'mWinIcon'");
  }

  @Override public void unbind(T target) {
    target.mWinIcon = null;
  }
}
