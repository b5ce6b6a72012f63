/*
 * Looks up the seven views of a prize ranking row in the inflated layout, casts each to its field
 * type and stores it on the holder, then nulls those fields again on unbind.
 */
package com.pridatra.catchtoy.widget.contest;

import android.view.View;

import butterknife.ButterKnife;

import com.pridatra.catchtoy.R;

public class MatchDetailAdapter$PrizeUserItemViewHolder$$ViewBinder<T extends MatchDetailAdapter.PrizeUserItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // rank_img and rank_text both have to be present in the row, because the adapter shows the
    // image for the top three positions and the text for all others.
    view = finder.findRequiredView(source, R.id.rank_img, "field 'rankImage'");
    target.rankImage = finder.castView(view, R.id.rank_img, "field 'rankImage'");
    view = finder.findRequiredView(source, R.id.rank_text, "field 'rankText'");
    target.rankText = finder.castView(view, R.id.rank_text, "field 'rankText'");
    view = finder.findRequiredView(source, R.id.head_img, "field 'userIcon'");
    target.userIcon = finder.castView(view, R.id.head_img, "field 'userIcon'");
    view = finder.findRequiredView(source, R.id.nick_name, "field 'nickName'");
    target.nickName = finder.castView(view, R.id.nick_name, "field 'nickName'");
    view = finder.findRequiredView(source, R.id.catch_count, "field 'catchCount'");
    target.catchCount = finder.castView(view, R.id.catch_count, "field 'catchCount'");
    view = finder.findRequiredView(source, R.id.used_time, "field 'usedTime'");
    target.usedTime = finder.castView(view, R.id.used_time, "field 'usedTime'");
    view = finder.findRequiredView(source, R.id.prize, "field 'prize'");
    target.prize = finder.castView(view, R.id.prize, "field 'prize'");
  }

  /**
   * Releases the same seven views that bind assigned.
   */
  @Override public void unbind(T target) {
    target.rankImage = null;
    target.rankText = null;
    target.userIcon = null;
    target.nickName = null;
    target.catchCount = null;
    target.usedTime = null;
    target.prize = null;
  }
}
