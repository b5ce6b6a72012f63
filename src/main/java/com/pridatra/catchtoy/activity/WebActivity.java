/*
 * Shows a web page in a refreshable WebView and links that page to native features. The start
 * address comes from the launching intent, with the session token added, or from saved state, and
 * is loaded through the cache interceptor. The WebView client's callbacks then drive the refresh
 * spinner, the error layout and currentUrl, which refresh, retry and saved state reuse. Pages talk
 * back through local broadcasts: WebMessageReceiver, registered only between onResume and onPause,
 * passes a numeric type and a string to dispatchMessage, which opens other apps, copies text,
 * navigates, shares or starts a WeChat or Alipay payment. Payment results come back through
 * WeChatPayReceiver, registered for the whole life of the activity, or through PayResultHandler,
 * and both call onRefresh on success; a WebSocket callback, also limited to the resumed state,
 * shows a queue dialog.
 */
package com.pridatra.catchtoy.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridatra.catchtoy.AppContext;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.bean.ActivityInfo;
import com.pridatra.catchtoy.bean.AliPayEntity;
import com.pridatra.catchtoy.bean.QueueOkInfo;
import com.pridatra.catchtoy.bean.ShareInfo;
import com.pridatra.catchtoy.bean.WeChatPayInfo;
import com.pridatra.catchtoy.fragment.QueueDialogFragment;
import com.pridatra.catchtoy.helper.AppPrefs;
import com.pridatra.catchtoy.helper.BaseWebChromeClient;
import com.pridatra.catchtoy.helper.CacheWebViewClient;
import com.pridatra.catchtoy.helper.JsBridge;
import com.pridatra.catchtoy.helper.WxApiHelper;
import com.pridatra.catchtoy.network.websocket.WSManager;
import com.pridatra.catchtoy.d.pay.AlipayHelper;
import com.pridatra.catchtoy.session.SessionManager;
import com.pridatra.catchtoy.umeng.UmengUtil;
import com.pridatra.catchtoy.util.ActivityNavigator;
import com.pridatra.catchtoy.util.DebugLog;
import com.pridatra.catchtoy.util.NetworkUtil;
import com.pridatra.catchtoy.util.ShareUtil;
import com.pridatra.catchtoy.widget.WebContainer;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class WebActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, BaseWebChromeClient.TitleListener, CacheWebViewClient.WebPageListener, WSManager.DataCallback {
    public static final String TAG = WebActivity.class.getSimpleName();
    private static final int REQUEST_FILE_CHOOSER = 1;
    /**
     * Extra keys shared by start and initWebView; onSaveInstanceState reuses the same keys for the
     * saved bundle, so a fresh start and a restore read their values the same way.
     */
    public static final String URL_EXTRA = "url_string";
    public static final String TITLE_EXTRA = "title";
    public static final String LOGIC_TYPE_EXTRA = "logic_type";
    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Bind(R.id.detail_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Bind(R.id.container)
    WebContainer mWebView;

    @Bind(R.id.network_exception_layout)
    RelativeLayout mNetworkExceptionLayout;

    /**
     * Created with this activity as its listener, so load start, error and finish arrive in the
     * WebPageListener methods below.
     */
    private CacheWebViewClient webViewClient;

    /**
     * Created with this activity as its listener; file inputs on the page reach the two chooser
     * methods overridden in initWebView.
     */
    private BaseWebChromeClient chromeClient;

    /**
     * Answer slot for the page's file input on Lollipop and later, held from the chooser request
     * until onActivityResult hands it a result or null.
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Same slot for older platforms, which take a single Uri instead of an array.
     */
    private ValueCallback<Uri> filePathCallbackLegacy;

    /**
     * Address of the last page that finished loading, set by onLoadFinish; refresh, retry and
     * saved state use it instead of url, so they reload the page the user navigated to.
     */
    private String currentUrl;
    private WeChatPayReceiver payReceiver;
    private String title;
    /**
     * Start address, from the intent with the session token added or from saved state; loadUrl and
     * a chooser that returns no data reload it.
     */
    private String url;
    /**
     * Selects page-specific behaviour: the recharge type adds the bill menu and keeps the
     * WebView's default for universal access from file URLs.
     */
    private int logicType;
    private WebMessageReceiver messageReceiver;


    /**
     * Only the URL, title and logic type travel in the intent; openPage calls this with type 0 and
     * an empty title.
     */
    public static void start(Activity activity, int logicType, String title, String urlString) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(URL_EXTRA, urlString);
        intent.putExtra(TITLE_EXTRA, title);
        intent.putExtra(LOGIC_TYPE_EXTRA, logicType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before initWebView touches them, and initWebView runs before initToolbar
        // because it is where title gets read from the intent or saved state.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ButterKnife.bind(this);
        initWebView(savedInstanceState);
        initToolbar();
        registerPayReceiver();
    }

    /**
     * Called from every onResume and undone in onPause, so a new receiver object is made each time
     * the screen comes to the front.
     */
    private void registerMessageReceiver() {
        messageReceiver = new WebMessageReceiver();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(messageReceiver,
                new IntentFilter("com.pridatra.catchtoy.from.web"));
    }

    @Override
    public void onData(int type, String data) {
        DebugLog.logInfo(TAG, "type:" + type + "data:" + data);
        switch (type) {
            case WSManager.CODE_SUCCESS:
                JsonObject object = new JsonParser().parse(data)
                        .getAsJsonObject();
                String action = object.get("action").getAsString();
                switch (action) {
                    case "userWait":
                        QueueOkInfo queueOkInfo = new Gson().fromJson(data, QueueOkInfo.class);
                        showQueueDialog(queueOkInfo);
                        break;
                    default:
                        break;
                }
                break;
            case WSManager.CODE_FAILURE:
                DebugLog.logInfo(TAG, "WebSocket exception");
                break;
        }
    }

    /**
     * The queue tag stops a second dialog from being added while one is already attached;
     * commitAllowingStateLoss lets the add go through even after the activity's state has been
     * saved.
     */
    private void showQueueDialog(QueueOkInfo queueOkInfo) {
        QueueDialogFragment fragment = QueueDialogFragment.newInstance(queueOkInfo);
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        if (getSupportFragmentManager().findFragmentByTag("queue") == null) {
            getSupportFragmentManager().beginTransaction().add(fragment, "queue").commitAllowingStateLoss();
        }
    }


    /**
     * Both the toolbar and the action bar get the title; each listener set here ends up in onClick
     * or onRefresh.
     */
    private void initToolbar() {
        setSupportActionBar(mToolbar);
        mToolbar.setTitle(title);
        getSupportActionBar().setTitle(title);
        mToolbar.setNavigationOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mNetworkExceptionLayout.setOnClickListener(this);
    }

    /**
     * Returns true only when the network is up and some page has already finished loading; with
     * network but no currentUrl, nothing changes. Offline, it swaps the WebView for the error
     * layout, stops the spinner and shows a toast.
     */
    private boolean checkNetworkAndLoad() {
        boolean available = false;
        if (NetworkUtil.isNetworkConnected()) {
            if (!TextUtils.isEmpty(currentUrl)) {
                loadCurrentUrl();
                mNetworkExceptionLayout.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                available = true;
            }
        } else {
            mWebView.setVisibility(View.GONE);
            mNetworkExceptionLayout.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getApplicationContext(), R.string.network_exception, Toast.LENGTH_SHORT).show();
        }
        return available;
    }

    /**
     * Clients and the JS bridge are attached before the first load, so the first page already has
     * them. A fresh start reads its values from the intent and adds the token; a restore reads
     * them from the saved bundle and does not pass the URL through appendTokenToUrl.
     */
    private void initWebView(Bundle savedState) {
        webViewClient = new CacheWebViewClient(this);
        chromeClient = new BaseWebChromeClient(this) {
            @Override
            public void startFileChooserForLollipop(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Stored before the chooser starts so that onActivityResult can answer it; below
                // Lollipop no chooser is started from this method.
                WebActivity.this.filePathCallback = filePathCallback;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = fileChooserParams.createIntent();
                    startActivityForResult(intent, REQUEST_FILE_CHOOSER);
                }
            }

            @Override
            public void startFileChooserForPreVersion(ValueCallback<Uri> filePathCallback, String acceptType) {
                WebActivity.this.filePathCallbackLegacy = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Without an accept type from the page, the chooser offers images.
                intent.setType(TextUtils.isEmpty(acceptType) ? "image/*" : acceptType);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.app_name)), REQUEST_FILE_CHOOSER);
            }

        };
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(chromeClient);
        // File access is turned off for every page, and the next line exposes a JsBridge to page
        // scripts under the name android.
        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.addJavascriptInterface(new JsBridge(), "android");
        if (savedState == null) {
            Bundle argument = getIntent().getExtras();
            if (argument != null) {
                logicType = argument.getInt(LOGIC_TYPE_EXTRA, 0);
                title = argument.getString(TITLE_EXTRA);
                url = argument.getString(URL_EXTRA);
                appendTokenToUrl();
            }
        } else {
            logicType = savedState.getInt(LOGIC_TYPE_EXTRA, 0);
            title = savedState.getString(TITLE_EXTRA);
            url = savedState.getString(URL_EXTRA);
            DebugLog.logError(TAG, "no Refactored url:" + maskToken(url));
        }
        // The user agent carries the distribution channel between cs_ and _ce.
        String ua = "YouBigFather-Android" + " cs_" + UmengUtil.getChannel() + "_ce";
        mWebView.getSettings().setUserAgentString(ua);
        if (logicType != ProfileActivity.RECHARGE_TYPE) {
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        loadUrl();
        registerForContextMenu(mWebView);
    }

    /**
     * Both loaders go through the cache interceptor and skip an empty address; this one loads the
     * start address, while loadCurrentUrl loads the last finished page.
     */
    private void loadUrl() {
        if (!TextUtils.isEmpty(url))
            WebViewCacheInterceptorInst
                    .getInstance()
                    .loadUrl(mWebView, url);
    }

    /**
     * Load url with cache support.
     */
    private void loadCurrentUrl() {
        if (!TextUtils.isEmpty(currentUrl))
            WebViewCacheInterceptorInst
                    .getInstance()
                    .loadUrl(mWebView, currentUrl);
    }

    /**
     * Adds the token only for a logged-in session and a non-empty url that has no t= anywhere in
     * it. Example: page.html becomes page.html?t=<token>, and page.html?a=1 becomes
     * page.html?a=1&t=<token>.
     */
    private void appendTokenToUrl() {
        if (SessionManager.getInstance().isLoggedIn() && !TextUtils.isEmpty(url) && !url.contains("t=")) {
            if (url.contains("?")) {
                url = url + "&t=" + SessionManager.getInstance().getToken();
            } else {
                url = url + "?t=" + SessionManager.getInstance().getToken();
            }
        }
        DebugLog.logError(TAG, "Refactored url:" + maskToken(url));
    }

    // Hides the session token in URLs written to the log.
    private static String maskToken(String url) {
        // Example: p?a=1&t=abc&b=2 is logged as p?a=1&t=***&b=2; a null url stays null.
        return url == null ? null : url.replaceAll("([?&]t=)[^&]*", "$1***");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only recharge pages get a menu, and its bill list opens from the action view's own click
        // listener. Returning true for other types leaves the menu empty.
        if (logicType == ProfileActivity.RECHARGE_TYPE) {
            getMenuInflater().inflate(R.menu.menu, menu);
            MenuItem item = menu.findItem(R.id.action_recharge_list);
            item.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(WebActivity.this, ChargeBillActivity.class));
                }
            });
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves currentUrl, not url, under the URL key, so a restored screen reopens the last
        // finished page; if no page finished yet, null is saved and loadUrl then loads nothing.
        outState.putInt(LOGIC_TYPE_EXTRA, logicType);
        outState.putString(TITLE_EXTRA, title);
        outState.putString(URL_EXTRA, currentUrl);
        super.onSaveInstanceState(outState);
    }

    /**
     * Type codes the page sends in the type extra of its broadcast; dispatchMessage maps each one
     * to a single action.
     */
    public static final int MSG_OPEN_WECHAT = 10001;
    public static final int MSG_OPEN_QQ_QR = 10002;
    public static final int MSG_COPY_TEXT = 10003;
    public static final int MSG_OPEN_QQ_CHAT = 10004;
    public static final int MSG_OPEN_ACTIVITY = 10010;
    public static final int MSG_WECHAT_PAY = 10011;
    public static final int MSG_ALIPAY = 10012;
    public static final int MSG_OPEN_URI = 10013;
    public static final int MSG_RATE_APP = 10014;
    public static final int MSG_SHARE = 10015;
    public static final int MSG_OPEN_PAGE = 10016;

    /**
     * Both payment types share handleResponse, which checks the server envelope before
     * handlePayResult picks the payment SDK by the same type. Any other code, including the 0 that
     * WebMessageReceiver uses when the type is missing, is only logged.
     */
    private void dispatchMessage(int type, String message) {
        DebugLog.logDebug(TAG, "Receive message from web:type---" + type + "/message---" + message);
        switch (type) {
            case MSG_OPEN_WECHAT:
                openWeChat(message);
                break;
            case MSG_OPEN_QQ_QR:
                openQQQrScan(message);
                break;
            case MSG_COPY_TEXT:
                copyText(message);
                break;
            case MSG_OPEN_QQ_CHAT:
                openQQChat(message);
                break;
            case MSG_OPEN_ACTIVITY:
                openActivityFromMessage(message);
                break;
            case MSG_WECHAT_PAY:
            case MSG_ALIPAY:
                handleResponse(type, message);
                break;
            case MSG_OPEN_URI:
                openUri(message);
                break;
            case MSG_RATE_APP:
                openMarket();
                break;
            case MSG_SHARE:
                share(message);
                break;
            case MSG_OPEN_PAGE:
                openPage(message);
                break;
            default:
                DebugLog.logError(TAG, "UnHandled:--->type:" + type + "------->msg:" + message);
                break;
        }
    }

    /**
     * Opens this app's own store listing through the market scheme; if no app can take it, only a
     * toast is shown.
     */
    private void openMarket() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "暂不支持本功能", Toast.LENGTH_SHORT).show();
        }
    }


    private void share(String message) {
        // The message is JSON in the shape of ShareInfo.
        ShareInfo shareInfo = new Gson().fromJson(message, ShareInfo.class);
        ShareUtil.share(shareInfo, this);
    }

    /**
     * Expects an envelope with code, data and info. Code 0 hands data to the payment, 403 logs
     * out, clears the stored app token and opens login, and any other code shows the network toast
     * when offline or else the server's info text. Malformed JSON is only printed.
     */
    private void handleResponse(int type, String message) {
        try {
            JSONObject response = new JSONObject(message);
            if (response.getInt("code") == 0) {
                handlePayResult(type, response.getJSONObject("data"));
            } else if (response.getInt("code") == 403) {
                SessionManager.getInstance().logout();
                AppPrefs.getInstance().clearAppToken();
                // The application context is used from here on, so the login intent needs NEW_TASK
                // to start, and the toast is posted to the main looper.
                final Context context = AppContext.getInstance();
                final Intent intent = new Intent(context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.login_expired, Toast.LENGTH_SHORT).show();
                    }
                });
                context.startActivity(intent);
            } else {
                if (!NetworkUtil.isNetworkConnected()) {
                    Toast.makeText(getApplicationContext(), R.string.network_exception, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), response.getString("info"), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    private void handlePayResult(int type, JSONObject data) {
        switch (type) {
            case MSG_WECHAT_PAY:
                // Each PayReq field is copied from the server's data, with the timestamp turned
                // into a string.
                WeChatPayInfo info = new Gson().fromJson(data.toString(), WeChatPayInfo.class);
                final PayReq req = new PayReq();
                req.appId = info.getAppid();
                req.partnerId = info.getPartnerid();
                req.prepayId = info.getPrepayid();
                req.packageValue = info.getPackageX();
                req.nonceStr = info.getNoncestr();
                req.timeStamp = String.valueOf(info.getTimestamp());
                req.sign = info.getSign();
                // extData joins appId and partnerId with a semicolon so that both travel with the
                // request.
                req.extData = req.appId + ";" + req.partnerId;
                // The WeChat API is taken for the app id the server sent.
                WxApiHelper.getWxApiWithAppId(this, info.getAppid()).sendReq(req);
                break;
            case MSG_ALIPAY:
                AliPayEntity payEntity = new Gson().fromJson(data.toString(), AliPayEntity.class);
                // The result comes back as a Message handled by PayResultHandler.
                AlipayHelper.pay(this, payEntity.getOrderString(), new PayResultHandler(this));
                break;
        }
    }

    /**
     * Registered once in onCreate and removed in onDestroy, so payment results that arrive while
     * the screen is paused still refresh it.
     */
    private void registerPayReceiver() {
        payReceiver = new WeChatPayReceiver();
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(payReceiver, new IntentFilter("com.pridatra.catchtoy.wechat_pay"));
    }

    /**
     * Expects code;data. Example: 12;abc navigates with code 12 and data abc; 12; splits into one
     * part, since split drops trailing empty strings, so the data is empty; parts after the second
     * are ignored.
     */
    private void openActivityFromMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            DebugLog.logError(TAG, "Bad format data,dropped!!!");
        } else {
            String[] temp = message.split(";");
            // Rejects a first part that has anything other than an optional sign followed by
            // digits.
            Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");  //判断是否为整数
            if (!pattern.matcher(temp[0]).matches()) {
                DebugLog.logError(TAG, "Bad format data,dropped!!!");
            } else {
                int code = Integer.valueOf(temp[0]);
                // Every code takes the default branch: an ActivityInfo with an empty image and
                // title goes to ActivityNavigator.
                switch (code) {
                    default:
                        ActivityInfo info = new ActivityInfo();
                        info.setToCode(code);
                        info.setToData(temp.length > 1 && temp[1] != null ? temp[1] : "");
                        info.setImage("");
                        info.setTitle("");
                        ActivityNavigator.navigate(this, info);
                        break;
                }
            }
        }
    }

    private boolean hasTwoParts(String[] temp) {
        boolean b = true;
        if (temp.length != 2) {
            b = false;
            DebugLog.logError(TAG, "bad data!!!");
        }
        return b;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The share SDK sees every result first, whatever the request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            // A cancelled chooser still answers the page, so that it can ask again.
            if (filePathCallback != null) filePathCallback.onReceiveValue(null);
            if (filePathCallbackLegacy != null) filePathCallbackLegacy.onReceiveValue(null);
            filePathCallbackLegacy = null;
            filePathCallback = null;
        } else {

            // Only the file chooser request is handled past this point.
            switch (requestCode) {
                case REQUEST_FILE_CHOOSER:
                    //cancel to select file
                    if (data == null) {
                        DebugLog.logError("FileChooser", "Cancel choose");
                        // Unlike the non-OK branch, this one drops the callbacks without answering
                        // them and reloads the start address, not currentUrl.
                        loadUrl();

                        filePathCallbackLegacy = null;
                        filePathCallback = null;
                        return;
                    }
                    // Before Lollipop the single-Uri callback answers; on KitKat the returned
                    // content Uri is turned into a file path and then into a file Uri.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        if (filePathCallbackLegacy != null) {
                            Uri uri;
                            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                                String path = ActivityNavigator.getPathFromUri(this, data.getData());
                                uri = Uri.fromFile(new File(path));
                            } else {
                                uri = data.getData();
                            }
                            filePathCallbackLegacy.onReceiveValue(uri);
                            filePathCallbackLegacy = null;
                        }
                    } else {
                        if (filePathCallback != null) {
                            // parseResult turns the chooser's result intent into the Uri array the
                            // page expects.
                            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                            filePathCallback = null;
                        } else {
                            // With no pending page callback, the current page is reloaded instead.
                            loadCurrentUrl();
                        }
                    }

                    break;
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with removeCallback in onPause, so queue messages reach only a resumed screen.
        WSManager.getInstance().addCallback(this);
        mWebView.onResume();
        // Only the screen in front takes its page's messages: a covered web screen would act on them too.
        registerMessageReceiver();
    }


    @Override
    protected void onPause() {
        mWebView.onPause();
        // Undoes both registrations made in onResume; the message receiver is created again there.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(messageReceiver);
        WSManager.getInstance().removeCallback(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Only the pay receiver is still registered at this point, and it is released once the
        // activity ends.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(payReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The network error layout retries; any other view using this listener, which here is the
        // toolbar's navigation button, closes the screen.
        switch (v.getId()) {
            case R.id.network_exception_layout: //重新加载
                checkNetworkAndLoad();
                break;
            default:
                finish();
                break;
        }
    }


    @Override
    public void onLoadStart(String url) {
        if (TextUtils.isEmpty(url)) {
            DebugLog.logError(TAG, "Url is empty");
        } else {
            // Every load turns the spinner on, and onLoadFinish or onLoadError turns it off.
            mSwipeRefreshLayout.setRefreshing(true);
            // A URL starting with tencent is taken as a chat request: the text from index 24 up to
            // the first & is sent to openQQChat if that & lies at index 24 or later, otherwise the
            // text to the end, and the screen closes. Example: a 30-character URL whose first & is
            // at index 28 yields characters 24 to 27; a URL of 24 characters or fewer yields an
            // empty string.
            if (url.startsWith("tencent")) {
                int end = url.indexOf("&") < 24 ? url.length() : url.indexOf("&");
                String qq = url.length() > 24 ? url.substring(24, end) : "";

                DebugLog.logError(TAG, qq);

                openQQChat(qq);
                mSwipeRefreshLayout.setRefreshing(false);
                finish();
            }
        }
    }

    @Override
    public void onLoadError(int errorCode, String failingUrl) {
        // A failed load swaps the WebView for the error layout, and a click on that layout retries
        // through checkNetworkAndLoad.
        DebugLog.logError(TAG, "PageLoadFail code:" + errorCode);
        mWebView.setVisibility(View.GONE);
        mNetworkExceptionLayout.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoadFinish(String url) {
        // Records the address that refresh, retry and saved state will reload.
        currentUrl = url;
        mSwipeRefreshLayout.setRefreshing(false);
        DebugLog.logError(TAG, "UA:" + mWebView.getSettings().getUserAgentString());
    }

    @Override
    public void onPageTitle(String pageTitle, String url) {
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh, WeChatPayReceiver and PayResultHandler all reload through this.
        checkNetworkAndLoad();
    }


    @Override
    public void onBackPressed() {
        // Steps back through the page history before leaving the screen.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }


    private void openQQChat(String qq) {
        // The number goes into the chat URI unencoded; if no app takes the scheme, a toast is
        // shown.
        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq + "&version=1";
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "未安装QQ或QQ本部不支持", Toast.LENGTH_SHORT).show();
        }
    }

    private void openQQQrScan(String key) {
        Intent intent = new Intent();
        // The key is appended, as it is, at the end of the fixed URI.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "未安装QQ或QQ本部不支持", Toast.LENGTH_SHORT).show();
        }
    }

    // The page asks for another page: the message is its URL, shown in a new web screen.
    private void openPage(String url) {
        start(this, 0, "", url);
    }

    private void openUri(String message) {
        // The page's string becomes the intent's data, with no action set; any failure to start
        // shows a toast.
        Intent intent = new Intent();
        intent.setData(Uri.parse(message));
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "暂不支持本功能", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the WeChat launcher component in a new task and only then copies the message, so a
     * failed start copies nothing and shows a toast.
     */
    private void openWeChat(String message) {
        Intent intent = new Intent();
        ComponentName cmp = new ComponentName("com.tencent.mm",
                "com.tencent.mm.ui.LauncherUI");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        try {
            startActivity(intent);
            copyToClipboard(message);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "未安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    private void copyText(String text) {
        copyToClipboard(text);
    }

    @SuppressWarnings("deprecation")
    private void copyToClipboard(String message) {
        // Uses the deprecated android.text ClipboardManager; the service returned here is its
        // android.content subclass, so the cast holds.
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(message);
        Toast.makeText(getApplicationContext(), "已复制到剪切板", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only long presses on an image, plain or inside a link, get the save item; its click runs
        // the download and turns any exception into the failure toast.
        final WebView.HitTestResult webViewResult = mWebView.getHitTestResult();
        if (webViewResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                webViewResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            menu.setHeaderTitle(R.string.web_menu_title);
            menu.add(0, 1, 0,
                    R.string.web_menu_1).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            try {
                                downloadImage(webViewResult);
                            } catch (Exception e) {
                                Toast.makeText(WebActivity.this, R.string.web_download_fail,
                                        Toast.LENGTH_LONG).show();
                            }
                            // Returning false lets the menu's further handling of the click run.
                            return false;
                        }
                    });
        }
    }

    private void downloadImage(WebView.HitTestResult webViewResult) {
        // getExtra holds the image address; an invalid URL or missing storage permission ends in
        // the failure toast.
        String url = webViewResult.getExtra();
        if (!URLUtil.isValidUrl(url) || !ActivityNavigator.hasStoragePermission(this)) {
            Toast.makeText(this, R.string.web_download_fail, Toast.LENGTH_LONG).show();
        } else {
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(url));
            request.allowScanningByMediaScanner();
            // Files are named by the current millis, ending in .png when the URL ends in png and
            // .jpg otherwise, for example 12345.jpg; the success toast means the download was
            // queued, not finished.
            String name = System.currentTimeMillis() + ".jpg";
            if (url.endsWith("png"))
                name = System.currentTimeMillis() + ".png";
            request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS, name);
            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            dm.enqueue(request);
            Toast.makeText(this, R.string.web_download_suc, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Receives the Alipay result as a Map of strings in msg.obj. Only resultStatus 9000 records
     * the payment, reloads the page, refreshes user data and shows the success toast; any other
     * status shows the memo text.
     */
    public static class PayResultHandler extends Handler {
        private WebActivity activity;

        public PayResultHandler(WebActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            Map<String, String> map = (Map<String, String>) msg.obj;
            if (map.get("resultStatus").equals("9000")) {
                UmengUtil.recordAlipayPayment(map.get("result"));
                activity.onRefresh();
                SessionManager.getInstance().refreshUserData();
                Toast.makeText(activity.getApplicationContext(),
                        "支付成功", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity.getApplicationContext(), map.get("memo"), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reads each page broadcast's type extra, defaulting to 0, and its message extra, then hands
     * both to dispatchMessage.
     */
    class WebMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            String message = intent.getStringExtra("message");
            dispatchMessage(type, message);
        }
    }

    /**
     * Only status 1 acts, refreshing user data and reloading the page; a missing status reads as
     * -1 and is ignored, as is every other value.
     */
    class WeChatPayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.pridatra.catchtoy.wechat_pay")) {
                int code = intent.getIntExtra("status", -1);
                switch (code) {
                    case 1:
                        SessionManager.getInstance().refreshUserData();
                        onRefresh();
                        break;
                }
            }
        }
    }

}
