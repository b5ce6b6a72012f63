/*
 * Shows the login screen and runs two third-party sign-in paths, each putting up a non-cancelable
 * waiting dialog that the result handlers take down. The WeChat path sends an authorization
 * request, then waits for a local broadcast carrying a status, handled by WechatLoginReceiver. The
 * QQ path calls the Tencent SDK, whose result comes back through onActivityResult into the shared
 * QQLoginListener. Both paths share waitingDialog and its show and dismiss helpers. onResume skips
 * the screen for a session that is already logged in, and the back key exits only on a second
 * press within the helper's interval.
 */
package com.pridatra.catchtoy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pridatra.catchtoy.AppContext;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.bean.ThemeInfo;
import com.pridatra.catchtoy.fragment.WaitingDialogFragment;
import com.pridatra.catchtoy.helper.AppPrefs;
import com.pridatra.catchtoy.helper.TencentHelper;
import com.pridatra.catchtoy.helper.WxApiHelper;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.session.SessionManager;
import com.pridatra.catchtoy.util.CommonUtil;
import com.pridatra.catchtoy.util.DebugLog;
import com.pridatra.catchtoy.util.ThemeUtil;
import com.pridatra.catchtoy.wxapi.WXEntryActivity;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.login_main_layout)
    LinearLayout loginLayout;
    @Bind(R.id.rules)
    TextView mRules;
    @Bind(R.id.login)
    ImageView mLogin;
    @Bind(R.id.qq_login)
    ImageView mQQLogin;
    @Bind(R.id.login_bg)
    ImageView ivLogin;

    private WaitingDialogFragment waitingDialog;
    /**
     * Holds the receiver registered by the latest WeChat tap; it is cleared once that receiver
     * handles a broadcast.
     */
    private WechatLoginReceiver wechatReceiver;
    private Tencent tencent;
    /**
     * One listener serves both the login call and onActivityResult, so the SDK's result reaches
     * the same object that started the request.
     */
    private QQLoginListener qqListener;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 until the first
     * such press.
     */
    private long lastBackPressTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Views must be bound before setupViews and applyLoginTheme, which read loginLayout,
        // mLogin, mRules, mQQLogin and ivLogin.
        ButterKnife.bind(this);
        setupViews();
        applyLoginTheme();
        slidrConfig.lock();
    }

    private void setupViews() {
        mLogin.setOnClickListener(this);
        mRules.setOnClickListener(this);
        mQQLogin.setOnClickListener(this);
        waitingDialog = new WaitingDialogFragment();
        // Back or outside taps cannot dismiss the dialog, so only the login handlers remove it.
        waitingDialog.setCancelable(false);
        waitingDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        tencent = TencentHelper.createTencent(this);
        if (qqListener == null) {
            qqListener = new QQLoginListener();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                // Without the WeChat app installed no request is sent and only a toast appears, so
                // no dialog or receiver is left waiting.
                if (WxApiHelper.getWxApi(this).isWXAppInstalled()) {
                    loginWithWeChat();
                } else {
                    Toast.makeText(this.getApplicationContext(), getString(R.string.no_we_chat), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.qq_login:
                loginWithQQ();
                break;
            case R.id.rules:
                // Opens the terms page in WebActivity with a fixed title.
                WebActivity.start(this, 0, "协议条款", "http://www.toyshop.example/yinsi.html");
                break;
            default:
                onBackPressed();
                break;
        }
    }

    private void loginWithQQ() {
        // The "all" scope asks for every permission; the dialog goes up right after the SDK's
        // login screen is launched and stays until qqListener reports.
        tencent.login(this, "all", qqListener);
        showWaitingDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK's login screen returns here; handing the result to Tencent is what makes
        // qqListener fire, so without this call the waiting dialog would never be removed.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
    }

    @Override
    public void onBackPressed() {
        // When the helper reports that the interval since lastBackPressTime has passed, this press
        // only shows the exit hint and records its time; a press before that finishes the activity
        // and ends the process.
        if (CommonUtil.isIntervalPassed(lastBackPressTime)) {
            Toast.makeText(getApplicationContext(), R.string.exit_message, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

    private void showWaitingDialog() {
        // Adding a fragment that is already added throws, so repeated taps show only one dialog;
        // commitAllowingStateLoss lets the commit run even after the activity's state was saved.
        if (!waitingDialog.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(waitingDialog, "waiting").commitAllowingStateLoss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so an already logged-in session forwards straight to
        // MainActivity2 and this screen is finished.
        if (SessionManager.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, MainActivity2.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver lives on the application-wide LocalBroadcastManager, so it must be removed
        // here or it keeps referencing this destroyed activity.
        if (wechatReceiver != null) {
            LocalBroadcastManager.getInstance(AppContext.getInstance()).unregisterReceiver(wechatReceiver);
        }
        super.onDestroy();
    }

    private void loginWithWeChat() {
        showWaitingDialog();
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for profile access; the state string is sent back unchanged with
        // the response.
        req.scope = "snsapi_userinfo";
        req.state = "reg_with_wechat";
        WxApiHelper.getWxApi(this).sendReq(req);
        // A receiver is made on every tap and replaces the one of an earlier tap.
        registerWechatReceiver();
        ServerApi.reportTelInfo(1);
    }

    void registerWechatReceiver() {
        // Uses the application context so this is the same manager instance that
        // WechatLoginReceiver and onDestroy unregister from.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(AppContext.getInstance());
        if (wechatReceiver != null) {
            manager.unregisterReceiver(wechatReceiver);
        }
        // The filter's action must match the action of the broadcast that carries the result;
        // onReceive checks it again.
        wechatReceiver = new WechatLoginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pridatra.catchtoy.wechatlogin");
        manager.registerReceiver(wechatReceiver, filter);
    }

    private void dismissWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(waitingDialog).commitAllowingStateLoss();
        }
    }

    class WechatLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.pridatra.catchtoy.wechatlogin")) {
                // A missing status reads as -1 and is handled like any other non-success status:
                // the dialog is dismissed and the failure toast is shown.
                int status = intent.getIntExtra("status", -1);
                // Skips UI work once the activity is destroyed.
                if (!isDestroyed()) {
                    switch (status) {
                        case WXEntryActivity.STATUS_SUCCESS:
                            Toast.makeText(AppContext.getInstance(), getResources().getString(R.string.login_success), Toast.LENGTH_SHORT).show();
                            dismissWaitingDialog();
                            startActivity(new Intent(LoginActivity.this, MainActivity2.class));
                            // Finishing removes the login screen, so back from MainActivity2 does
                            // not return here.
                            finish();
                            break;
                        default:
                            dismissWaitingDialog();
                            Toast.makeText(AppContext.getInstance(), getResources().getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                            break;
                    }
                    // After one result the receiver unregisters itself and clears the field, so
                    // onDestroy finds null and skips its own unregister.
                    if (wechatReceiver != null) {
                        LocalBroadcastManager.getInstance(AppContext.getInstance()).unregisterReceiver(wechatReceiver);
                        wechatReceiver = null;
                    }
                }
            }
        }
    }

    private class QQLoginListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            // The SDK's login result carries openid, access_token and expires_in; getString throws
            // JSONException when any of them is missing, which is caught below.
            JSONObject jsonObject = (JSONObject) o;
            try {
                final String openId = jsonObject.getString("openid");
                final String accessToken = jsonObject.getString("access_token");
                final String expiresIn = jsonObject.getString("expires_in");
                // Storing the credentials on tencent first is what lets getQQToken return a token
                // that UserInfo can use for the profile request.
                tencent.setOpenId(openId);
                tencent.setAccessToken(accessToken, expiresIn);
                QQToken token = tencent.getQQToken();
                UserInfo info = new UserInfo(LoginActivity.this, token);
                info.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        JSONObject info = (JSONObject) o;
                        try {
                            String name = info.getString("nickname");
                            String headImg = info.getString("figureurl_qq_2");
                            DebugLog.logError("QQ", name);
                            DebugLog.logError("QQ", headImg);
                            info.put("openid", openId);
                            info.put("qq_access_token", accessToken);
                            info.put("qq_access_token_expires_in", expiresIn);

                            // The success toast and dialog removal are posted through mQQLogin
                            // with a 3000 ms delay, so the dialog stays up three seconds after the
                            // profile arrives.
                            mQQLogin.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                                    dismissWaitingDialog();
                                }
                            }, 3000);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(UiError uiError) {
                        Toast.makeText(LoginActivity.this, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
                        dismissWaitingDialog();
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(LoginActivity.this, "登录取消，请重新登录", Toast.LENGTH_SHORT).show();
                        dismissWaitingDialog();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {
            // Dismissing on error and on cancel lets the user tap a login button again.
            Toast.makeText(LoginActivity.this, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
            dismissWaitingDialog();
        }

        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this, "登录取消，请重新登录", Toast.LENGTH_SHORT).show();
            dismissWaitingDialog();
        }
    }

    private void applyLoginTheme() {
        // With no stored theme, the bundled login image is used and the layout keeps its own
        // background.
        ThemeInfo themeInfo = AppPrefs.getInstance().getAppTheme();
        if (themeInfo != null) {
            // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException on anything it cannot parse.
            loginLayout.setBackgroundColor(Color.parseColor(themeInfo.getColor_list().getLogin()));
            ThemeUtil.loadImage(this, themeInfo.getImg_list().getLogin(), ivLogin);
        } else {
            ivLogin.setImageResource(R.mipmap.login_bg);
        }
    }
}
