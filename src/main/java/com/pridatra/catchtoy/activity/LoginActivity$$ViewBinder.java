/*
 * Binds the login screen's five views into LoginActivity's fields by id, and clears them again on
 * unbind; bind must run before any of those fields is read.
 */
package com.pridatra.catchtoy.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pridatra.catchtoy.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the source, and the quoted text names the
    // field in that error; castView likewise reports a view of the wrong type.
    view = finder.findRequiredView(source, R.id.login_main_layout, "field 'loginLayout'");
    target.loginLayout = finder.castView(view, R.id.login_main_layout, "field 'loginLayout'");
    view = finder.findRequiredView(source, R.id.rules, "field 'mRules'");
    target.mRules = finder.castView(view, R.id.rules, "field 'mRules'");
    view = finder.findRequiredView(source, R.id.login, "field 'mLogin'");
    target.mLogin = finder.castView(view, R.id.login, "field 'mLogin'");
    view = finder.findRequiredView(source, R.id.qq_login, "field 'mQQLogin'");
    target.mQQLogin = finder.castView(view, R.id.qq_login, "field 'mQQLogin'");
    view = finder.findRequiredView(source, R.id.login_bg, "field 'ivLogin'");
    target.ivLogin = finder.castView(view, R.id.login_bg, "field 'ivLogin'");
  }

  @Override public void unbind(T target) {
    // Nulling each field drops the view references, so reading one after unbind gives null.
    target.loginLayout = null;
    target.mRules = null;
    target.mLogin = null;
    target.mQQLogin = null;
    target.ivLogin = null;
  }
}
