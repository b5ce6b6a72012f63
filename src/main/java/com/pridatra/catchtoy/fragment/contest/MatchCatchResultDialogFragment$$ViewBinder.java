/*
 * Connects the six view fields of MatchCatchResultDialogFragment to the views in a layout by their
 * ids, and clears those fields again.
 */
package com.pridatra.catchtoy.fragment.contest;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pridatra.catchtoy.R;

public class MatchCatchResultDialogFragment$$ViewBinder<T extends MatchCatchResultDialogFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up as required, so a missing id fails with the quoted field description.
   * It is then cast to the type the field declares, TextView or Button, before being assigned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rank, "field 'mCurrentRank'");
    target.mCurrentRank = finder.castView(view, R.id.rank, "field 'mCurrentRank'");
    view = finder.findRequiredView(source, R.id.prize_count, "field 'mPrizeCount'");
    target.mPrizeCount = finder.castView(view, R.id.prize_count, "field 'mPrizeCount'");
    view = finder.findRequiredView(source, R.id.used_count, "field 'mUsedCount'");
    target.mUsedCount = finder.castView(view, R.id.used_count, "field 'mUsedCount'");
    view = finder.findRequiredView(source, R.id.total_time, "field 'mTotalTime'");
    target.mTotalTime = finder.castView(view, R.id.total_time, "field 'mTotalTime'");
    view = finder.findRequiredView(source, R.id.ok, "field 'mOk'");
    target.mOk = finder.castView(view, R.id.ok, "field 'mOk'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
  }

  /**
   * Nulls every field that bind set, so the fragment no longer points at views from the hierarchy
   * it was bound to.
   */
  @Override public void unbind(T target) {
    target.mCurrentRank = null;
    target.mPrizeCount = null;
    target.mUsedCount = null;
    target.mTotalTime = null;
    target.mOk = null;
    target.mTitle = null;
  }
}
