/*
 * Copies the four row views of a check-in list entry from an inflated layout into the holder's
 * fields, and clears them on unbind; findRequiredView fails if an id is missing from the layout,
 * and castView converts each view to the field's declared type.
 */
package com.pridatra.catchtoy.widget.contest;

import android.view.View;

import butterknife.ButterKnife;

import com.pridatra.catchtoy.R;

public class MatchDetailAdapter$CheckInUserItemViewHolder$$ViewBinder<T extends MatchDetailAdapter.CheckInUserItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rank_text, "field 'rank'");
    target.rank = finder.castView(view, R.id.rank_text, "field 'rank'");
    view = finder.findRequiredView(source, R.id.head_img, "field 'userIcon'");
    target.userIcon = finder.castView(view, R.id.head_img, "field 'userIcon'");
    view = finder.findRequiredView(source, R.id.nick_name, "field 'nickName'");
    target.nickName = finder.castView(view, R.id.nick_name, "field 'nickName'");
    view = finder.findRequiredView(source, R.id.check_in_time, "field 'checkInTime'");
    target.checkInTime = finder.castView(view, R.id.check_in_time, "field 'checkInTime'");
  }

  /**
   * Nulls exactly the fields that bind set, so the holder no longer references the row's views.
   */
  @Override public void unbind(T target) {
    target.rank = null;
    target.userIcon = null;
    target.nickName = null;
    target.checkInTime = null;
  }
}
