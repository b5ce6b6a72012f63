/*
 * Attaches the views of a MailToysActivity layout to its fields and detaches them again. bind
 * looks up each of fourteen views by id in the given source, casts it to its field's type and
 * stores it on the target; unbind sets the same fourteen fields back to null.
 */
package com.pridatra.catchtoy.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pridatra.catchtoy.R;

// Provided for runtime view injection
public class MailToysActivity$$ViewBinder<T extends com.pridatra.catchtoy.activity.MailToysActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up with findRequiredView, so a layout missing any of these ids fails here.
   * The quoted field name is the text used to describe the failure. castView then converts the
   * plain View to the declared field type, such as Toolbar, RecyclerView or CheckBox.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, because each found view is stored on the target
    // immediately after it is cast.
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.toys_list, "field 'mToysRecyclerView'");
    target.mToysRecyclerView = finder.castView(view, R.id.toys_list, "field 'mToysRecyclerView'");
    view = finder.findRequiredView(source, R.id.network_exception_layout, "field 'mNetworkException'");
    target.mNetworkException = finder.castView(view, R.id.network_exception_layout, "field 'mNetworkException'");
    view = finder.findRequiredView(source, R.id.has_address, "field 'mHasAddressLayout'");
    target.mHasAddressLayout = finder.castView(view, R.id.has_address, "field 'mHasAddressLayout'");
    view = finder.findRequiredView(source, R.id.address, "field 'mAddress'");
    target.mAddress = finder.castView(view, R.id.address, "field 'mAddress'");
    view = finder.findRequiredView(source, R.id.name_and_phone, "field 'mNameAndPhone'");
    target.mNameAndPhone = finder.castView(view, R.id.name_and_phone, "field 'mNameAndPhone'");
    view = finder.findRequiredView(source, R.id.modify_address, "field 'mModifyAddress'");
    target.mModifyAddress = finder.castView(view, R.id.modify_address, "field 'mModifyAddress'");
    view = finder.findRequiredView(source, R.id.no_address, "field 'mNoAddressLayout'");
    target.mNoAddressLayout = finder.castView(view, R.id.no_address, "field 'mNoAddressLayout'");
    view = finder.findRequiredView(source, R.id.set_address, "field 'mSetAddress'");
    target.mSetAddress = finder.castView(view, R.id.set_address, "field 'mSetAddress'");
    // The generic id checkbox is bound to mAllCheckBox, the select-all box that MailToysActivity
    // toggles from its surrounding layout.
    view = finder.findRequiredView(source, R.id.checkbox, "field 'mAllCheckBox'");
    target.mAllCheckBox = finder.castView(view, R.id.checkbox, "field 'mAllCheckBox'");
    view = finder.findRequiredView(source, R.id.count, "field 'mCount'");
    target.mCount = finder.castView(view, R.id.count, "field 'mCount'");
    view = finder.findRequiredView(source, R.id.select_all_layout, "field 'mSelectAllLayout'");
    target.mSelectAllLayout = finder.castView(view, R.id.select_all_layout, "field 'mSelectAllLayout'");
    view = finder.findRequiredView(source, R.id.mail_cost, "field 'mMailCost'");
    target.mMailCost = finder.castView(view, R.id.mail_cost, "field 'mMailCost'");
    view = finder.findRequiredView(source, R.id.confirm, "field 'mConfirmButton'");
    target.mConfirmButton = finder.castView(view, R.id.confirm, "field 'mConfirmButton'");
  }

  /**
   * Clears every field that bind assigned, in the same order, so the activity stops referencing
   * the views it was given.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mToysRecyclerView = null;
    target.mNetworkException = null;
    target.mHasAddressLayout = null;
    target.mAddress = null;
    target.mNameAndPhone = null;
    target.mModifyAddress = null;
    target.mNoAddressLayout = null;
    target.mSetAddress = null;
    target.mAllCheckBox = null;
    target.mCount = null;
    target.mSelectAllLayout = null;
    target.mMailCost = null;
    target.mConfirmButton = null;
  }
}
