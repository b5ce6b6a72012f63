/*
 * Tests the login screen's WeChat and QQ flows. Each test logs out and launches a new
 * LoginActivity. The WeChat tests install a package the WeChat SDK accepts, tap login, and then
 * act as WeChat by starting WXEntryActivity with a SendAuth.Resp. waiting() drains the looper and
 * reports whether the "waiting" dialog fragment is present, so tests check that it shows on the
 * tap and is gone once login ends. Refusals come from the server's failures map, and failures are
 * checked through the toast.
 */
package com.pridatra.catchtoy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.pridatra.catchtoy.AppTest;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.helper.AppPrefs;
import com.pridatra.catchtoy.session.SessionManager;
import com.pridatra.catchtoy.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import server.StandInServer;

public class LoginActivityTest extends AppTest {

    private LoginActivity login;

    @Before
    public void openLogin() {
        // The app's state outlives a test: start logged out, on a device with an Android id.
        SessionManager.getInstance().logout();
        // This runs after newDevice and replaces its unique id with a fixed one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        login = launch(LoginActivity.class, new Intent());
    }

    @Test
    public void wechatLoginOpensHomeWithTheNewUser() throws Exception {
        clickWeChatLogin();
        // The first activity started after the tap is the auth request to WeChat; its extras
        // rebuild the SendAuth.Req so its scope can be checked.
        Intent request = nextStarted();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", new SendAuth.Req(request.getExtras()).scope);

        // The server ties the code to an openid: code "login-test-1" gives openid
        // "wx-login-test-1", as the assertion below expects.
        answerAsWeChat(BaseResp.ErrCode.ERR_OK, "login-test-1");
        waitForStart(MainActivity2.class);
        // The server looks the user up by the token the app saved, so this also shows that the
        // session holds the server's token.
        final StandInServer.User user = server().user(SessionManager.getInstance().getToken());
        assertEquals("wx-login-test-1", user.openid);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SessionManager.getInstance().getUserInfo() != null;
            }
        });
        assertEquals(user.nickname, SessionManager.getInstance().getUserInfo().nickname);
        // After a successful login, the dialog is gone as well.
        assertFalse(waiting());
    }

    @Test
    public void qqLoginFetchesTheProfile() throws Exception {
        login.findViewById(R.id.qq_login).performClick();
        assertTrue(waiting());
        // QQ login goes through startActivityForResult to QQ's package; the result sent back
        // carries the JSON response under Tencent.KEY_RESPONSE.
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(Tencent.QQ_PACKAGE, request.getComponent().getPackageName());
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(Tencent.KEY_RESPONSE,
                "{\"openid\":\"qq-login-1\",\"access_token\":\"qq-token\",\"expires_in\":\"7776000\"}"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "登录成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(waiting());
    }

    @Test
    public void rulesOpenTheTermsPage() throws Exception {
        login.findViewById(R.id.rules).performClick();
        WebActivity web = launch(WebActivity.class, waitForStart(WebActivity.class));
        assertEquals("协议条款", web.getSupportActionBar().getTitle());
    }

    @Test
    public void withoutWeChatOnlyToasts() {
        // No WeChat package is installed here, so the tap only toasts.
        login.findViewById(R.id.login).performClick();
        assertEquals(login.getString(R.string.no_we_chat), ShadowToast.getTextOfLatestToast());
        assertFalse(waiting());
        // Nothing is started, not even a request to WeChat.
        assertNull(nextStarted());
    }

    @Test
    public void cancelledAuthReportsFailure() throws Exception {
        clickWeChatLogin();
        answerAsWeChat(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        waitForFailure();
    }

    @Test
    public void refusedLoginReportsFailure() throws Exception {
        // Only this test's login request gets the 403, since newDevice clears failures before each
        // test.
        server().failures.put("/appv1/login/login", 403);
        clickWeChatLogin();
        answerAsWeChat(BaseResp.ErrCode.ERR_OK, "login-test-refused");
        waitForFailure();
        // A refused login leaves the session logged out.
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }

    private void waitForFailure() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !waiting();
            }
        });
        assertTrue(ShadowToast.showedToast(login.getString(R.string.login_fail)));
    }

    private boolean waiting() {
        // Idling first lets posted work show or dismiss the dialog before the fragment is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        return login.getSupportFragmentManager().findFragmentByTag("waiting") != null;
    }

    /** With WeChat installed (the signature the SDK checks), the login button shows the waiting dialog. */
    private void clickWeChatLogin() throws Exception {
        installWeChat();
        login.findViewById(R.id.login).performClick();
        assertTrue(waiting());
    }

    /** Starts WXEntryActivity as WeChat does with its answer to SendAuth.Req. */
    private static void answerAsWeChat(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "reg_with_wechat";
        // The reply enters the app as the intent weChatAnswer builds, with the checksum the SDK
        // checks when WXEntryActivity handles it.
        launch(WXEntryActivity.class, weChatAnswer(resp));
    }
}
