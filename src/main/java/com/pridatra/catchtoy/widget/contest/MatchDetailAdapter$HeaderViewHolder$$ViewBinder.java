/*
 * Fills the header holder's twenty view fields from the contest detail header layout and clears
 * them on unbind. Each field is first found with findRequiredView, which reports the quoted field
 * name when the id is absent, and then cast to the field's declared type by castView. The
 * adapter's header binding later shows and hides the layout groups found here. Every id listed
 * must therefore exist in the header layout, or the holder's constructor fails when it calls
 * ButterKnife.bind.
 */
package com.pridatra.catchtoy.widget.contest;

import android.view.View;

import butterknife.ButterKnife;

import com.pridatra.catchtoy.R;

public class MatchDetailAdapter$HeaderViewHolder$$ViewBinder<T extends MatchDetailAdapter.HeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the inflated item view that the holder's constructor passes in; the lookup order has
   * no effect, because each lookup assigns its own field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.match_name, "field 'name'");
    target.name = finder.castView(view, R.id.match_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.base_info, "field 'baseInfo'");
    target.baseInfo = finder.castView(view, R.id.base_info, "field 'baseInfo'");
    view = finder.findRequiredView(source, R.id.prize_info, "field 'prizeInfo'");
    target.prizeInfo = finder.castView(view, R.id.prize_info, "field 'prizeInfo'");
    view = finder.findRequiredView(source, R.id.rules, "field 'rules'");
    target.rules = finder.castView(view, R.id.rules, "field 'rules'");
    // Payment section: the group plus its two payment icons, which share one click listener that
    // tells them apart by view id.
    view = finder.findRequiredView(source, R.id.check_in_layout, "field 'checkInLayout'");
    target.checkInLayout = finder.castView(view, R.id.check_in_layout, "field 'checkInLayout'");
    view = finder.findRequiredView(source, R.id.ali_pay, "field 'alipay'");
    target.alipay = finder.castView(view, R.id.ali_pay, "field 'alipay'");
    view = finder.findRequiredView(source, R.id.wechat_pay, "field 'wechatPay'");
    target.wechatPay = finder.castView(view, R.id.wechat_pay, "field 'wechatPay'");
    // The groups from here on each hold one contest stage (checked in, preparing, playing, ended
    // or cancelled), and the adapter shows or hides them according to the contest status.
    view = finder.findRequiredView(source, R.id.checked_in_layout, "field 'checkedLayout'");
    target.checkedLayout = finder.castView(view, R.id.checked_in_layout, "field 'checkedLayout'");
    view = finder.findRequiredView(source, R.id.checked_content, "field 'checkedContent'");
    target.checkedContent = finder.castView(view, R.id.checked_content, "field 'checkedContent'");
    view = finder.findRequiredView(source, R.id.prepare_layout, "field 'prepareLayout'");
    target.prepareLayout = finder.castView(view, R.id.prepare_layout, "field 'prepareLayout'");
    view = finder.findRequiredView(source, R.id.prepare_image, "field 'prepareImage'");
    target.prepareImage = finder.castView(view, R.id.prepare_image, "field 'prepareImage'");
    view = finder.findRequiredView(source, R.id.time_count_down, "field 'timeCountDownTv'");
    target.timeCountDownTv = finder.castView(view, R.id.time_count_down, "field 'timeCountDownTv'");
    view = finder.findRequiredView(source, R.id.playing_layout, "field 'playingLayout'");
    target.playingLayout = finder.castView(view, R.id.playing_layout, "field 'playingLayout'");
    view = finder.findRequiredView(source, R.id.playing_content, "field 'playingContent'");
    target.playingContent = finder.castView(view, R.id.playing_content, "field 'playingContent'");
    // The playing_image id is stored in the field named actionButton, the view whose click opens
    // the match rooms screen.
    view = finder.findRequiredView(source, R.id.playing_image, "field 'actionButton'");
    target.actionButton = finder.castView(view, R.id.playing_image, "field 'actionButton'");
    view = finder.findRequiredView(source, R.id.end_image, "field 'endImage'");
    target.endImage = finder.castView(view, R.id.end_image, "field 'endImage'");
    view = finder.findRequiredView(source, R.id.end_content, "field 'endContent'");
    target.endContent = finder.castView(view, R.id.end_content, "field 'endContent'");
    view = finder.findRequiredView(source, R.id.end_and_cancel_layout, "field 'endAndCancelLayout'");
    target.endAndCancelLayout = finder.castView(view, R.id.end_and_cancel_layout, "field 'endAndCancelLayout'");
    // The two list header rows; for any one contest status the adapter shows at most one of them.
    view = finder.findRequiredView(source, R.id.check_in_user_list_header, "field 'checkInListHeader'");
    target.checkInListHeader = finder.castView(view, R.id.check_in_user_list_header, "field 'checkInListHeader'");
    view = finder.findRequiredView(source, R.id.prize_user_list_header, "field 'prizeUserListHeader'");
    target.prizeUserListHeader = finder.castView(view, R.id.prize_user_list_header, "field 'prizeUserListHeader'");
  }

  /**
   * Clears every field that bind assigned, in the same order, so no layout view stays reachable
   * through the holder.
   */
  @Override public void unbind(T target) {
    target.name = null;
    target.baseInfo = null;
    target.prizeInfo = null;
    target.rules = null;
    target.checkInLayout = null;
    target.alipay = null;
    target.wechatPay = null;
    target.checkedLayout = null;
    target.checkedContent = null;
    target.prepareLayout = null;
    target.prepareImage = null;
    target.timeCountDownTv = null;
    target.playingLayout = null;
    target.playingContent = null;
    target.actionButton = null;
    target.endImage = null;
    target.endContent = null;
    target.endAndCancelLayout = null;
    target.checkInListHeader = null;
    target.prizeUserListHeader = null;
  }
}
