/*
 * Connects each view field of a ProfileActivity to the view with the matching resource id, and
 * later clears those fields again. bind pairs a lookup with a cast for every field:
 * findRequiredView searches source for the id, and castView converts the result to the field's
 * declared type. The quoted field description is used only in the error ButterKnife raises when a
 * view is missing or has the wrong type. unbind undoes bind by dropping every reference that bind
 * stored.
 */
package com.pridatra.catchtoy.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.pridatra.catchtoy.R;

/**
 * The bound type is generic over ProfileActivity, so subclasses of the activity reuse the same
 * binder.
 */
public class ProfileActivity$$ViewBinder<T extends ProfileActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the finder searches for views. The single local view is reused as scratch
   * space for each lookup before it is cast into its field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every id here is required, so a layout that lacks any of them stops binding at that field.
    // Fields after it stay unset.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.my_balance, "field 'mMyBalance'");
    target.mMyBalance = finder.castView(view, R.id.my_balance, "field 'mMyBalance'");
    view = finder.findRequiredView(source, R.id.nick_name, "field 'mNickName'");
    target.mNickName = finder.castView(view, R.id.nick_name, "field 'mNickName'");
    view = finder.findRequiredView(source, R.id.id, "field 'mId'");
    target.mId = finder.castView(view, R.id.id, "field 'mId'");
    view = finder.findRequiredView(source, R.id.user_icon, "field 'mIcon'");
    target.mIcon = finder.castView(view, R.id.user_icon, "field 'mIcon'");
    view = finder.findRequiredView(source, R.id.balance, "field 'mBalance'");
    target.mBalance = finder.castView(view, R.id.balance, "field 'mBalance'");
    view = finder.findRequiredView(source, R.id.logout, "field 'mLogout'");
    target.mLogout = finder.castView(view, R.id.logout, "field 'mLogout'");
    view = finder.findRequiredView(source, R.id.mine_invite, "field 'mMyInviteCode'");
    target.mMyInviteCode = finder.castView(view, R.id.mine_invite, "field 'mMyInviteCode'");
    view = finder.findRequiredView(source, R.id.item_invite, "field 'mInviteLayout'");
    target.mInviteLayout = finder.castView(view, R.id.item_invite, "field 'mInviteLayout'");
    view = finder.findRequiredView(source, R.id.item_coin_record, "field 'mCoinRecord'");
    target.mCoinRecord = finder.castView(view, R.id.item_coin_record, "field 'mCoinRecord'");
    view = finder.findRequiredView(source, R.id.item_bind_invite_code, "field 'mBindInviteCode'");
    target.mBindInviteCode = finder.castView(view, R.id.item_bind_invite_code, "field 'mBindInviteCode'");
    view = finder.findRequiredView(source, R.id.item_my_toys, "field 'mMyToys'");
    target.mMyToys = finder.castView(view, R.id.item_my_toys, "field 'mMyToys'");
    view = finder.findRequiredView(source, R.id.game_music, "field 'mBgMusic'");
    target.mBgMusic = finder.castView(view, R.id.game_music, "field 'mBgMusic'");
    view = finder.findRequiredView(source, R.id.bg_music_switch, "field 'mBgMusicSwitch'");
    target.mBgMusicSwitch = finder.castView(view, R.id.bg_music_switch, "field 'mBgMusicSwitch'");
    view = finder.findRequiredView(source, R.id.game_effect, "field 'mGameEffect'");
    target.mGameEffect = finder.castView(view, R.id.game_effect, "field 'mGameEffect'");
    view = finder.findRequiredView(source, R.id.game_effect_switch, "field 'mGameEffectSwitch'");
    target.mGameEffectSwitch = finder.castView(view, R.id.game_effect_switch, "field 'mGameEffectSwitch'");
    view = finder.findRequiredView(source, R.id.item_cache, "field 'mBtnCache'");
    target.mBtnCache = finder.castView(view, R.id.item_cache, "field 'mBtnCache'");
    // headLayout and ivBorder must be set before the activity's theme loading runs, because it
    // writes to both without a null check.
    view = finder.findRequiredView(source, R.id.mine_head_layout, "field 'headLayout'");
    target.headLayout = finder.castView(view, R.id.mine_head_layout, "field 'headLayout'");
    view = finder.findRequiredView(source, R.id.user_icon_border, "field 'ivBorder'");
    target.ivBorder = finder.castView(view, R.id.user_icon_border, "field 'ivBorder'");
    // rvMenu receives a layout manager and adapter only after this returns. Until then it is a
    // bare view.
    view = finder.findRequiredView(source, R.id.rv_custom_menu, "field 'rvMenu'");
    target.rvMenu = finder.castView(view, R.id.rv_custom_menu, "field 'rvMenu'");
  }

  /**
   * All 20 fields assigned in bind are nulled here, so the target no longer holds its views. Any
   * later use of these fields would throw a NullPointerException.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mMyBalance = null;
    target.mNickName = null;
    target.mId = null;
    target.mIcon = null;
    target.mBalance = null;
    target.mLogout = null;
    target.mMyInviteCode = null;
    target.mInviteLayout = null;
    target.mCoinRecord = null;
    target.mBindInviteCode = null;
    target.mMyToys = null;
    target.mBgMusic = null;
    target.mBgMusicSwitch = null;
    target.mGameEffect = null;
    target.mGameEffectSwitch = null;
    target.mBtnCache = null;
    target.headLayout = null;
    target.ivBorder = null;
    target.rvMenu = null;
  }
}
