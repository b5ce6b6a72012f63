/*
 * Connects the six views in BindInviteCodeActivity's layout to its package-visible @Bind fields,
 * and later clears them. bind looks up each view id in the source through ButterKnife's Finder
 * using the required lookup, then casts the view to the field's declared type. unbind sets the
 * same six fields back to null.
 */
package com.pridatra.catchtoy.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pridatra.catchtoy.R;

public class BindInviteCodeActivity$$ViewBinder<T extends BindInviteCodeActivity>
  implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description names the target field, so a failed lookup or cast can report which
    // binding broke.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.bond_layout, "field 'mBondLayout'");
    target.mBondLayout = (RelativeLayout) finder.castView(view, R.id.bond_layout, "field 'mBondLayout'");
    view = finder.findRequiredView(source, R.id.bond_invite_code, "field 'mBondTextView'");
    target.mBondTextView = (TextView) finder.castView(view, R.id.bond_invite_code, "field 'mBondTextView'");
    view = finder.findRequiredView(source, R.id.bind_layout, "field 'mBindLayout'");
    target.mBindLayout = (RelativeLayout) finder.castView(view, R.id.bind_layout, "field 'mBindLayout'");
    view = finder.findRequiredView(source, R.id.invite_code, "field 'mInviteCode'");
    target.mInviteCode = (EditText) finder.castView(view, R.id.invite_code, "field 'mInviteCode'");
    view = finder.findRequiredView(source, R.id.confirm, "field 'mConfirm'");
    target.mConfirm = (Button) finder.castView(view, R.id.confirm, "field 'mConfirm'");
  }

  /**
   * Clearing every bound field here means the target no longer holds references to views from the
   * layout once unbinding has run.
   */
  @Override
  public void unbind(T target) {
    target.mToolbar = null;
    target.mBondLayout = null;
    target.mBondTextView = null;
    target.mBindLayout = null;
    target.mInviteCode = null;
    target.mConfirm = null;
  }
}
