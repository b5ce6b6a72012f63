/*
 * Wires the views of the play screen's layout into the fields of MatchPlayActivity, or a subclass
 * of it, and clears them again. bind looks up each view by its resource id with findRequiredView,
 * which throws when the id is missing from the layout. It then casts the view to the type of the
 * field it fills. unbind sets the same 32 fields back to null so the activity holds no stale
 * views.
 */
package com.pridatra.catchtoy.activity.contest;

import android.view.View;

import butterknife.ButterKnife;

import com.pridatra.catchtoy.R;

/**
 * The type parameter lets the binder fill the package-visible fields directly on the activity or
 * on any subclass, with no reflection at bind time.
 */
public class MatchPlayActivity$$ViewBinder<T extends com.pridatra.catchtoy.activity.contest.MatchPlayActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field; it is only used in the error message when the view is
    // absent or has the wrong type.
    view = finder.findRequiredView(source, R.id.back_button, "field 'mBackButton'");
    target.mBackButton = finder.castView(view, R.id.back_button, "field 'mBackButton'");
    // Each castView converts the found view to the declared field type, such as RelativeLayout or
    // TXCloudVideoView. A layout whose view has another type fails here and not later in the
    // activity.
    view = finder.findRequiredView(source, R.id.player, "field 'mPlayerViewContainer'");
    target.mPlayerViewContainer = finder.castView(view, R.id.player, "field 'mPlayerViewContainer'");
    view = finder.findRequiredView(source, R.id.playing, "field 'mPlaying'");
    target.mPlaying = finder.castView(view, R.id.playing, "field 'mPlaying'");
    view = finder.findRequiredView(source, R.id.additional_info, "field 'mAdditionalInfo'");
    target.mAdditionalInfo = finder.castView(view, R.id.additional_info, "field 'mAdditionalInfo'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabs'");
    target.mTabs = finder.castView(view, R.id.tabs, "field 'mTabs'");
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mAdditionalViewPager'");
    target.mAdditionalViewPager = finder.castView(view, R.id.view_pager, "field 'mAdditionalViewPager'");
    view = finder.findRequiredView(source, R.id.to_play, "field 'mPlayButton'");
    target.mPlayButton = finder.castView(view, R.id.to_play, "field 'mPlayButton'");
    view = finder.findRequiredView(source, R.id.go, "field 'mGoButton'");
    target.mGoButton = finder.castView(view, R.id.go, "field 'mGoButton'");
    view = finder.findRequiredView(source, R.id.waiting, "field 'mWaiting'");
    target.mWaiting = finder.castView(view, R.id.waiting, "field 'mWaiting'");
    view = finder.findRequiredView(source, R.id.scroll_view, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.scroll_view, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.player_mask_layout, "field 'mPlayerMaskLayout'");
    target.mPlayerMaskLayout = finder.castView(view, R.id.player_mask_layout, "field 'mPlayerMaskLayout'");
    view = finder.findRequiredView(source, R.id.playing_content, "field 'mPlayingContent'");
    target.mPlayingContent = finder.castView(view, R.id.playing_content, "field 'mPlayingContent'");
    // The live video surface is bound like any other view; the activity hands it to its player
    // after binding.
    view = finder.findRequiredView(source, R.id.video_view, "field 'mVideoView'");
    target.mVideoView = finder.castView(view, R.id.video_view, "field 'mVideoView'");
    view = finder.findRequiredView(source, R.id.control_left, "field 'mLeftButton'");
    target.mLeftButton = finder.castView(view, R.id.control_left, "field 'mLeftButton'");
    view = finder.findRequiredView(source, R.id.control_right, "field 'mRightButton'");
    target.mRightButton = finder.castView(view, R.id.control_right, "field 'mRightButton'");
    view = finder.findRequiredView(source, R.id.control_up, "field 'mUpButton'");
    target.mUpButton = finder.castView(view, R.id.control_up, "field 'mUpButton'");
    view = finder.findRequiredView(source, R.id.control_down, "field 'mDownButton'");
    target.mDownButton = finder.castView(view, R.id.control_down, "field 'mDownButton'");
    view = finder.findRequiredView(source, R.id.change_cam, "field 'mChangeButton'");
    target.mChangeButton = finder.castView(view, R.id.change_cam, "field 'mChangeButton'");
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
    target.mLoading = finder.castView(view, R.id.loading, "field 'mLoading'");
    view = finder.findRequiredView(source, R.id.playing_member, "field 'mPlayingMemberIcon'");
    target.mPlayingMemberIcon = finder.castView(view, R.id.playing_member, "field 'mPlayingMemberIcon'");
    view = finder.findRequiredView(source, R.id.playing_member_nick_name, "field 'mPlayingMemberNickName'");
    target.mPlayingMemberNickName = finder.castView(view, R.id.playing_member_nick_name, "field 'mPlayingMemberNickName'");
    view = finder.findRequiredView(source, R.id.playing_member_layout, "field 'mPlayingLayout'");
    target.mPlayingLayout = finder.castView(view, R.id.playing_member_layout, "field 'mPlayingLayout'");
    view = finder.findRequiredView(source, R.id.counter, "field 'mPlayCounter'");
    target.mPlayCounter = finder.castView(view, R.id.counter, "field 'mPlayCounter'");
    view = finder.findRequiredView(source, R.id.queue_info, "field 'mQueueInfo'");
    target.mQueueInfo = finder.castView(view, R.id.queue_info, "field 'mQueueInfo'");
    view = finder.findRequiredView(source, R.id.money_info, "field 'mMoneyInfoLayout'");
    target.mMoneyInfoLayout = finder.castView(view, R.id.money_info, "field 'mMoneyInfoLayout'");
    view = finder.findRequiredView(source, R.id.price, "field 'mPrice'");
    target.mPrice = finder.castView(view, R.id.price, "field 'mPrice'");
    view = finder.findRequiredView(source, R.id.balance, "field 'mBalance'");
    target.mBalance = finder.castView(view, R.id.balance, "field 'mBalance'");
    view = finder.findRequiredView(source, R.id.to_charge, "field 'mToCharge'");
    target.mToCharge = finder.castView(view, R.id.to_charge, "field 'mToCharge'");
    view = finder.findRequiredView(source, R.id.member_count, "field 'mMemberCount'");
    target.mMemberCount = finder.castView(view, R.id.member_count, "field 'mMemberCount'");
    // The three avatar slots are bound even when fewer members are present; the activity hides the
    // unused ones itself.
    view = finder.findRequiredView(source, R.id.room_member_1, "field 'mMember1'");
    target.mMember1 = finder.castView(view, R.id.room_member_1, "field 'mMember1'");
    view = finder.findRequiredView(source, R.id.room_member_2, "field 'mMember2'");
    target.mMember2 = finder.castView(view, R.id.room_member_2, "field 'mMember2'");
    view = finder.findRequiredView(source, R.id.room_member_3, "field 'mMember3'");
    target.mMember3 = finder.castView(view, R.id.room_member_3, "field 'mMember3'");
  }

  @Override
  public void unbind(T target) {
    target.mBackButton = null;
    target.mPlayerViewContainer = null;
    target.mPlaying = null;
    target.mAdditionalInfo = null;
    target.mTabs = null;
    target.mAdditionalViewPager = null;
    target.mPlayButton = null;
    target.mGoButton = null;
    target.mWaiting = null;
    target.mScrollView = null;
    target.mPlayerMaskLayout = null;
    target.mPlayingContent = null;
    target.mVideoView = null;
    target.mLeftButton = null;
    target.mRightButton = null;
    target.mUpButton = null;
    target.mDownButton = null;
    target.mChangeButton = null;
    target.mLoading = null;
    target.mPlayingMemberIcon = null;
    target.mPlayingMemberNickName = null;
    target.mPlayingLayout = null;
    target.mPlayCounter = null;
    target.mQueueInfo = null;
    target.mMoneyInfoLayout = null;
    target.mPrice = null;
    target.mBalance = null;
    target.mToCharge = null;
    target.mMemberCount = null;
    target.mMember1 = null;
    target.mMember2 = null;
    target.mMember3 = null;
  }
}
