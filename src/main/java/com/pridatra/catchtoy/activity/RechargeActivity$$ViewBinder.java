/*
 * Attaches the recharge screen's views to a RechargeActivity. bind looks up each layout id in the
 * source through the Finder, casts the view to the field's declared type and stores it on the
 * target. unbind sets the same twelve fields back to null. bind needs the layout to be inflated
 * already, because every lookup here is required.
 */
package com.pridatra.catchtoy.activity;

import android.view.View;

import com.pridatra.catchtoy.R;

public class RechargeActivity$$ViewBinder<T extends com.pridatra.catchtoy.activity.RechargeActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls finds the view by id and then casts it. If the view is missing, the call
   * fails and the quoted field description names the field in the error. The steps follow the
   * field list, but no step depends on an earlier one.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.capital_10, "field 'mCapital10'");
    target.mCapital10 = finder.castView(view, R.id.capital_10, "field 'mCapital10'");
    view = finder.findRequiredView(source, R.id.capital_30, "field 'mCapital30'");
    target.mCapital30 = finder.castView(view, R.id.capital_30, "field 'mCapital30'");
    view = finder.findRequiredView(source, R.id.capital_98, "field 'mCapital98'");
    target.mCapital98 = finder.castView(view, R.id.capital_98, "field 'mCapital98'");
    view = finder.findRequiredView(source, R.id.capital_298, "field 'mCapital298'");
    target.mCapital298 = finder.castView(view, R.id.capital_298, "field 'mCapital298'");
    view = finder.findRequiredView(source, R.id.capital_698, "field 'mCapital698'");
    target.mCapital698 = finder.castView(view, R.id.capital_698, "field 'mCapital698'");
    view = finder.findRequiredView(source, R.id.capital_1998, "field 'mCapital1998'");
    target.mCapital1998 = finder.castView(view, R.id.capital_1998, "field 'mCapital1998'");
    view = finder.findRequiredView(source, R.id.capital_other_value, "field 'mCapitalOtherValue'");
    target.mCapitalOtherValue = finder.castView(view, R.id.capital_other_value, "field 'mCapitalOtherValue'");
    view = finder.findRequiredView(source, R.id.ali_pay, "field 'mAliPay'");
    target.mAliPay = finder.castView(view, R.id.ali_pay, "field 'mAliPay'");
    view = finder.findRequiredView(source, R.id.wechat_pay, "field 'mWeChatPay'");
    target.mWeChatPay = finder.castView(view, R.id.wechat_pay, "field 'mWeChatPay'");
    view = finder.findRequiredView(source, R.id.count, "field 'mCount'");
    target.mCount = finder.castView(view, R.id.count, "field 'mCount'");
    view = finder.findRequiredView(source, R.id.balance, "field 'mBalance'");
    target.mBalance = finder.castView(view, R.id.balance, "field 'mBalance'");
  }

  /**
   * Clears exactly the fields that bind set, so the target no longer refers to the old views after
   * unbinding. A field added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mCapital10 = null;
    target.mCapital30 = null;
    target.mCapital98 = null;
    target.mCapital298 = null;
    target.mCapital698 = null;
    target.mCapital1998 = null;
    target.mCapitalOtherValue = null;
    target.mAliPay = null;
    target.mWeChatPay = null;
    target.mCount = null;
    target.mBalance = null;
  }
}
