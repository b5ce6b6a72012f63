/*
 * Binds the countdown view and the cancel and play buttons of QueueDialogFragment's layout into
 * its fields through ButterKnife. Each id is required and cast to the field's type. unbind sets
 * all three fields back to null so the dialog no longer references its views.
 */
package com.pridatra.catchtoy.fragment;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.widget.CountDownView;

public class QueueDialogFragment$$ViewBinder<T extends QueueDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.count_down, "field 'mCountDownView'");
    target.mCountDownView = (CountDownView) finder.castView(view, R.id.count_down, "field 'mCountDownView'");
    view = finder.findRequiredView(source, R.id.cancel, "field 'mCancel'");
    target.mCancel = (Button) finder.castView(view, R.id.cancel, "field 'mCancel'");
    view = finder.findRequiredView(source, R.id.to_play, "field 'mToPlayGame'");
    target.mToPlayGame = (Button) finder.castView(view, R.id.to_play, "field 'mToPlayGame'");
  }

  @Override public void unbind(T target) {
    target.mCountDownView = null;
    target.mCancel = null;
    target.mToPlayGame = null;
  }
}
