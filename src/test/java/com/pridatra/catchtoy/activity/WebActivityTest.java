/*
 * Exercises the web screen through Robolectric shadows. The tests cover loading pages with the
 * user's token, the error view and retry, going back through history, and the file chooser. They
 * also cover the "android" JavaScript bridge: copying text, opening chat apps, opening screens or
 * pages, sharing, and Alipay and WeChat pay. Before each test, a user is logged in on server() and
 * its token and user JSON are stored in SessionManager. Screens are built through show(), which
 * keeps their controllers in order: the screen in front is paused and stopped before another
 * opens, and all screens are destroyed after the test.
 */
package com.pridatra.catchtoy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.pridatra.catchtoy.AppTest;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.helper.AppPrefs;
import com.pridatra.catchtoy.helper.JsBridge;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.session.SessionManager;
import com.pridatra.catchtoy.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.StandInServer;

public class WebActivityTest extends AppTest {

    /**
     * The user logged in by login(); tests compare page URLs against its token and the saved
     * balance against its coins.
     */
    private StandInServer.User user;
    /**
     * Controllers of every web screen this test built, oldest first; the last one is the screen in
     * front.
     */
    private final List<ActivityController<WebActivity>> screens = new ArrayList<>();

    @Before
    public void login() throws Exception {
        user = server().login("openid-web", "网页玩家", "");
        SessionManager.getInstance().saveCookie(user.token);
        // The saved user starts at 0 coins; the Alipay test later waits for total_coin to match
        // the server's balance.
        SessionManager.getInstance().saveUser("{\"id\":\"" + user.id + "\",\"nickname\":\"网页玩家\",\"total_coin\":\"0\"}");
    }

    @After
    public void closeScreens() {
        // Only the front screen is still resumed, because show() already stopped the others; so
        // only it is paused and stopped before all screens are destroyed. This line throws if no
        // screen was shown, so every test opens at least one.
        screens.get(screens.size() - 1).pause().stop();
        for (ActivityController<WebActivity> screen : screens) {
            screen.destroy();
        }
    }

    /** Shows a web screen in front of the ones shown before. */
    private WebActivity show(Intent intent) {
        if (!screens.isEmpty()) {
            // Mirrors the system pausing and stopping the screen left behind before the new one
            // comes up.
            screens.get(screens.size() - 1).pause().stop();
        }
        // setup() drives the new screen through create, start and resume, so the returned screen
        // is in front.
        screens.add(Robolectric.buildActivity(WebActivity.class, intent).setup());
        return screens.get(screens.size() - 1).get();
    }

    private WebActivity open(String url) {
        return show(new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra(WebActivity.URL_EXTRA, url));
    }

    private static WebView web(Activity activity) {
        return (WebView) activity.findViewById(R.id.container);
    }

    private static ShadowWebView shadow(Activity activity) {
        return shadowOf(web(activity));
    }

    /** Lets the WebView finish each page it loads from now on, and counts them. */
    private static int[] countLoads(Activity activity) {
        final int[] loads = {0};
        // The shadow WebView is told to fire the client's page callbacks on every load. The chrome
        // client then counts one load for each progress report of 100. Loads made before this call
        // are not counted.
        shadow(activity).performSuccessfulPageLoadClientCallbacks();
        web(activity).setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                loads[0] += progress == 100 ? 1 : 0;
            }
        });
        return loads;
    }

    /** The page calls window.android.callAndroid(type, message). */
    private static void callAndroid(Activity activity, int type, String message) {
        ((JsBridge) shadow(activity).getJavascriptInterface("android")).callAndroid(type, message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rechargeFromProfileOpensPayPageWithTokenAndBillMenu() throws Exception {
        // Tapping the balance on the profile starts a web screen; show() builds that screen from
        // the started intent.
        launch(ProfileActivity.class, new Intent()).findViewById(R.id.my_balance).performClick();
        WebActivity page = show(waitForStart(WebActivity.class));
        // The pay tab URL is loaded with ?t= and the user's token appended.
        assertEquals(ServerApi.payTabUrl + "?t=" + user.token, shadow(page).getLastLoadedUrl());
        Toolbar toolbar = (Toolbar) page.findViewById(R.id.toolbar);
        assertEquals("充值", toolbar.getTitle());
        // Running the looper first lets the options menu be created before its action view is
        // looked up and clicked.
        shadowOf(Looper.getMainLooper()).idle();
        toolbar.getMenu().findItem(R.id.action_recharge_list).getActionView().performClick();
        waitForStart(ChargeBillActivity.class);
    }

    @Test
    public void loadErrorShowsErrorViewAndRetryLoadsAgain() {
        String url = server().baseUrl + "/help?t=" + user.token;
        WebActivity page = open(url);
        int[] loads = countLoads(page);
        WebViewClient client = shadow(page).getWebViewClient();
        // An error followed by onPageFinished for the same URL, as WebView reports a failed load;
        // the screen must swap the WebView for the error layout.
        client.onReceivedError(web(page), WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
        client.onPageFinished(web(page), url);
        View error = page.findViewById(R.id.network_exception_layout);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, web(page).getVisibility());
        // Tapping the error layout retries. The single counted load is the reload of the same URL,
        // and the WebView is shown again.
        error.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, web(page).getVisibility());
        assertEquals(1, loads[0]);
        assertEquals(url, shadow(page).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackThroughPageHistoryFirst() {
        String url = server().baseUrl + "/help?t=" + user.token;
        WebActivity page = open(url);
        String link = server().baseUrl + "/bonus-cash/cash-list";
        // History holds the first page. Following the link is overridden (returns true) and loaded
        // by the screen itself, then pushed, so history has two entries. The first back returns to
        // url without finishing; the second, with no history left, finishes.
        shadow(page).pushEntryToHistory(url);
        assertTrue(shadow(page).getWebViewClient().shouldOverrideUrlLoading(web(page), link));
        assertEquals(link, shadow(page).getLastLoadedUrl());
        shadow(page).pushEntryToHistory(link);
        page.onBackPressed();
        assertEquals(url, web(page).getUrl());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void bridgeCopiesTextOpensWeChatAndQQChat() {
        WebActivity page = open(server().baseUrl + "/help");
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the message on the clipboard. Opening WeChat also copies its message
        // (wx-service) before starting com.tencent.mm. The QQ message becomes the uin in an mqqwpa
        // chat URI.
        callAndroid(page, WebActivity.MSG_COPY_TEXT, "ABC123");
        assertEquals("ABC123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        callAndroid(page, WebActivity.MSG_OPEN_WECHAT, "wx-service");
        assertEquals("com.tencent.mm", nextStarted().getComponent().getPackageName());
        assertEquals("wx-service", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        callAndroid(page, WebActivity.MSG_OPEN_QQ_CHAT, "12345");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345&version=1", nextStarted().getDataString());
    }

    @Test
    public void cancelledFileChooserAnswersPageWhichReadsNoLocalFiles() {
        WebActivity page = open(server().baseUrl + "/help");
        // Pages in this screen may not read local files, either directly or from file URLs.
        assertFalse(web(page).getSettings().getAllowFileAccess());
        assertFalse(web(page).getSettings().getAllowUniversalAccessFromFileURLs());
        // chosen starts non-null, so the final null check proves the callback really was answered
        // with null.
        final Uri[][] chosen = {new Uri[0]};
        shadow(page).getWebChromeClient().onShowFileChooser(web(page), new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        }, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        });
        // The chooser is started for a result; answering RESULT_CANCELED with no data must hand
        // null to the page and keep the screen open.
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertFalse(page.isFinishing());
        assertNull(chosen[0]);
    }

    @Test
    public void qqLinkWithoutFurtherParametersOpensQQChat() {
        WebActivity page = open(server().baseUrl + "/help");
        shadow(page).getWebViewClient().onPageStarted(web(page), "tencent://message/?uin=1234567", null);
        assertTrue(nextStarted().getDataString().startsWith("mqqwpa://im/chat?chat_type=wpa&uin="));
        assertTrue(page.isFinishing());
    }

    @Test
    public void bridgeOpensAppScreenAndDropsMalformedOnes() throws Exception {
        WebActivity page = open(server().baseUrl + "/help");
        // A message of a single number is accepted, and here it opens ProfileActivity.
        callAndroid(page, WebActivity.MSG_OPEN_ACTIVITY, "6");
        waitForStart(ProfileActivity.class);
        // "abc;6" and an empty message start nothing; "1;<url>" opens a web screen whose URL_EXTRA
        // is the part after the semicolon.
        callAndroid(page, WebActivity.MSG_OPEN_ACTIVITY, "abc;6");
        callAndroid(page, WebActivity.MSG_OPEN_ACTIVITY, "");
        assertNull(nextStarted());
        callAndroid(page, WebActivity.MSG_OPEN_ACTIVITY, "1;" + server().baseUrl + "/bonus-cash/cash-list");
        assertEquals(server().baseUrl + "/bonus-cash/cash-list", nextStarted().getStringExtra(WebActivity.URL_EXTRA));
    }

    @Test
    public void emptyUrlLoadsNothing() throws Exception {
        WebActivity page = open(server().baseUrl + "/help");
        callAndroid(page, WebActivity.MSG_OPEN_ACTIVITY, "1");
        // "1" with no URL still opens a web screen, but that screen loads no URL at all.
        assertNull(shadow(show(waitForStart(WebActivity.class))).getLastLoadedUrl());
    }

    @Test
    public void bridgeOpensPageInNewWebScreen() throws Exception {
        WebActivity page = open(server().baseUrl + "/help");
        callAndroid(page, WebActivity.MSG_OPEN_PAGE, server().baseUrl + "/bonus-cash/cash-list");
        WebActivity next = show(waitForStart(WebActivity.class));
        // The new screen appends the user's token to the page URL it was given.
        assertEquals(server().baseUrl + "/bonus-cash/cash-list?t=" + user.token, shadow(next).getLastLoadedUrl());
        // only the screen in front acts on its page's message
        callAndroid(next, WebActivity.MSG_OPEN_PAGE, server().baseUrl + "/help");
        // Exactly one start is queued: the one from next, and none from the stopped screen behind
        // it.
        assertNotNull(nextStarted());
        assertNull(nextStarted());
    }

    @Test
    public void bridgeSharesToWeChat() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering a package named com.tencent.mm lets the share find WeChat installed; the
        // test expects the share_success toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        WebActivity page = open(server().baseUrl + "/help");
        callAndroid(page, WebActivity.MSG_SHARE, "{\"show\":1,\"to\":103,\"title\":\"抓娃娃\",\"url\":\"" + server().baseUrl + "/help\"}");
        assertEquals(page.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayFromPageReloadsPageAndUserWhenPaid() throws Exception {
        final String url = ServerApi.payTabUrl + "?t=" + user.token;
        WebActivity page = open(ServerApi.payTabUrl);
        final int[] loads = countLoads(page);
        // The finished callback reports the tokened pay URL as the current page; the reload after
        // paying must load exactly this URL.
        shadow(page).getWebViewClient().onPageFinished(web(page), url);
        String order = "{\"code\":0,\"info\":\"ok\",\"data\":{\"orderString\":\"biz_content=%7B%22out_trade_no%22%3A%22o1%22%7D\"}}";
        // With no preset PayTask result, the payment ends with the cancel toast and no reload.
        callAndroid(page, WebActivity.MSG_ALIPAY, order);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "用户中途取消".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(0, loads[0]);
        // Coins are added on the server before paying with result "9000". After that payment the
        // page must reload once, and the saved total_coin must catch up with user.coins.
        server().addCoins(user, 60, "充值");
        PayTask.setNextResult("9000");
        callAndroid(page, WebActivity.MSG_ALIPAY, order);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return loads[0] == 1 && String.valueOf(user.coins).equals(SessionManager.getInstance().getUserInfo().total_coin);
            }
        });
        assertEquals(url, shadow(page).getLastLoadedUrl());
    }

    @Test
    public void weChatPayFromPageGoesToWeChatAndPaidAnswerReloadsPage() throws Exception {
        installWeChat();
        WebActivity page = open(ServerApi.payTabUrl);
        int[] loads = countLoads(page);
        shadow(page).getWebViewClient().onPageFinished(web(page), ServerApi.payTabUrl + "?t=" + user.token);
        // The pay data carries the app's WeChat app id and prepay id wx-o2, which waitForWeChatPay
        // must return as the request sent to WeChat.
        callAndroid(page, WebActivity.MSG_WECHAT_PAY, "{\"code\":0,\"data\":{\"appid\":\"" + AppPrefs.getWxAppId()
                + "\",\"partnerid\":\"p1\",\"prepayid\":\"wx-o2\",\"package\":\"Sign=WXPay\",\"noncestr\":\"n\",\"timestamp\":1,\"sign\":\"s\"}}");
        assertEquals("wx-o2", waitForWeChatPay());
        // The web screen is stopped as it would be while WeChat is in front. WXPayEntryActivity
        // then receives a success answer (0) for the same prepay id, and resuming the screen must
        // reload the page once.
        screens.get(0).pause().stop();
        // WeChat answers: paid
        launch(WXPayEntryActivity.class, weChatAnswer(0, "wx-o2"));
        screens.get(0).start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loads[0]);
    }

    @Test
    public void payMessageWithCode403LogsOut() throws Exception {
        WebActivity page = open(ServerApi.payTabUrl);
        // A pay message with code 403 clears the session and opens login.
        callAndroid(page, WebActivity.MSG_WECHAT_PAY, "{\"code\":403,\"info\":\"登录过期\",\"data\":{}}");
        waitForStart(LoginActivity.class);
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }
}
