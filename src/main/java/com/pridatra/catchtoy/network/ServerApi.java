/*
 * Static gateway between the app and its HTTP backend. Most methods build a form-parameter map
 * that carries the session token under the key "t", post it through VolleyHttp to one of the
 * endpoint URLs held in the static fields, and read the JSON envelope's "code", "info" and "data"
 * into a ResponseCallback. Some methods block the calling thread; others wrap the request in an
 * AsyncTask, running the request in doInBackground and the callback in onPostExecute on the main
 * thread. Most request errors pass through handleApiError, which probes alternate hosts when a
 * connected device cannot reach the host, and ends the session on a 403. Every endpoint field is
 * derived from AppConfig.apiBaseUrl, so a change to that base must be followed by refreshUrls, as
 * checkHostList and checkHostDomain do after picking a reachable host.
 */
package com.pridatra.catchtoy.network;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.pridatra.catchtoy.AppConfig;
import com.pridatra.catchtoy.AppContext;
import com.pridatra.catchtoy.AppException;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.activity.LoginActivity;
import com.pridatra.catchtoy.bean.PostToyInfo;
import com.pridatra.catchtoy.callback.ActivityResponseHandler;
import com.pridatra.catchtoy.callback.ResponseCallback;
import com.pridatra.catchtoy.helper.AppPrefs;
import com.pridatra.catchtoy.session.SessionManager;
import com.pridatra.catchtoy.update.CheckNewVersionService;
import com.pridatra.catchtoy.update.NewVersionInfo;
import com.pridatra.catchtoy.update.UpdateHelper;
import com.pridatra.catchtoy.util.ActivityNavigator;
import com.pridatra.catchtoy.util.DebugLog;
import com.pridatra.catchtoy.util.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The api functions for network access.
 */
public class ServerApi {
    private static final String TAG = ServerApi.class.getSimpleName();

    /**
     * Pay type codes given to createRechargeOrder and createContestTicketOrder. Only
     * PAY_TYPE_ALIPAY is ever compared, so any other value, PAY_TYPE_WECHAT included, selects the
     * WeChat endpoint and the WeChat-style result.
     */
    public static final int PAY_TYPE_ALIPAY = 1;
    public static final int PAY_TYPE_WECHAT = 2;

    /**
     * Form key under which every session-bound request here sends SessionManager's token.
     * reportTelInfo skips this key when logging its parameters, and getLotteryInfo and
     * reportLottery send a separate game token under "token", so the two keys must not be
     * confused.
     */
    private static final String TOKEN_PARAM = "t";

    /**
     * Base paths for the two API generations. The endpoint fields below are concatenated once at
     * class load, so they are snapshots of the base URL at that moment and stay on the old host
     * until refreshUrls recomputes them.
     */
    public static String apiV1 = AppConfig.apiBaseUrl + "/appv1";
    public static String apiV2 = AppConfig.apiBaseUrl + "/appv2";

    public static String payTabUrl = AppConfig.apiBaseUrl + "/pay-tab/pay";

    // Wechat login related urls.
    public static String wechatAccessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token";
    /**
     * The WeChat OAuth addresses are absolute and refreshUrls never reassigns them, so switching
     * the API host leaves the login exchange with WeChat unchanged.
     */
    public static String wechatUserInfoUrl = "https://api.weixin.qq.com/sns/userinfo";

    public static String loginUrl = apiV1 + "/login/login";

    public static String userInfoUrl = apiV1 + "/user/info";
    public static String goodsListUrl = apiV1 + "/goods/index";
    public static String roomIndexUrl = apiV1 + "/room/index";
    public static String payListUrl = apiV1 + "/pay/list";
    public static String alipayUrl = apiV1 + "/pay/alipay";
    public static String wechatPayUrl = apiV1 + "/pay/wechat";

    public static String grabQueueUrl = apiV1 + "/grab/queue";

    public static String roomMachineUrl = apiV1 + "/room/machine";
    public static String roomUserListUrl = apiV1 + "/room/user-list";
    public static String queueCancelUrl = apiV1 + "/queue/cancel";

    public static String coinListUrl = apiV1 + "/coin/list";

    public static String invitePosterUrl = apiV1 + "/invite/poster";
    public static String inviteBindUrl = apiV1 + "/invite/bind";

    /**
     * This group mixes generations: the list, express and save-express endpoints use apiV2, while
     * detail and grab list stay on apiV1. refreshUrls repeats exactly the same choice, and the two
     * places must be kept in step.
     */
    public static String wawaListUrl = apiV2 + "/wawa/list";
    public static String wawaDetailUrl = apiV1 + "/wawa/detail";
    public static String grabListUrl = apiV1 + "/grab/list";
    public static String wawaExpressUrl = apiV2 + "/wawa/express";
    public static String wawaSaveExpressUrl = apiV2 + "/wawa/save-express";

    public static String roomGrabListUrl = apiV1 + "/room/grab-list";
    public static String roomFastStartUrl = apiV1 + "/room/fast-start";

    public static String taskPopupUrl = apiV1 + "/task/popup";
    public static String payOptionUrl = apiV1 + "/pay/option";

    public static String gameQueueUrl = apiV1 + "/room/game-queue";
    public static String gameCancelUrl = apiV1 + "/room/game-cancel";
    public static String gameEnterUrl = apiV1 + "/room/game-enter";

    public static String serverApiUrl = apiV1 + "/app/server-api";
    public static String bannerUrl = apiV1 + "/task/banner";
    public static String appVersionUrl = apiV1 + "/app/version";

    public static String grabLotteryUrl = apiV1 + "/lottery/grab-lottery";
    public static String grabLotteryDrawUrl = apiV1 + "/lottery/grab-lottery-draw";

    public static String contestListUrl = apiV1 + "/contest/contest-list";
    public static String contestInfoUrl = apiV1 + "/contest/contest-info";
    public static String contestTicketListUrl = apiV1 + "/contest/ticket-list";
    public static String contestRankListUrl = apiV1 + "/contest/rank-list";
    public static String contestWechatTicketUrl = apiV1 + "/contest/wechat-ticket";
    public static String contestAlipayTicketUrl = apiV1 + "/contest/alipay-ticket";
    public static String contestRoomListUrl = apiV1 + "/contest/room-list";
    public static String contestRoomInfoUrl = apiV1 + "/contest/room-info";
    public static String contestUserRankUrl = apiV1 + "/contest/user-rank";

    /**
     * Built from the base URL with the v2 segment written out instead of through apiV2. The
     * resulting string has the same shape as an apiV2 path, and refreshUrls rebuilds it the same
     * way.
     */
    public static String payUrlConfigUrl = AppConfig.apiBaseUrl + "/appv2/user/get-url";

    /**
     * Sits directly under the base URL, outside both the appv1 and appv2 trees.
     */
    public static String cashListUrl = AppConfig.apiBaseUrl + "/bonus-cash/cash-list";
    public static String deviceReportUrl = apiV1 + "/app/device";

    public static String playershowIndexUrl = apiV2 + "/show/index";
    public static String playershowPraiseUrl = apiV2 + "/show/praise";
    public static String playershowCommentUrl = apiV2 + "/show/comment";
    public static String playershowSubmitUrl = apiV2 + "/show/submit";

    public static String categoryIndexUrl = apiV2 + "/category/index";
    public static String categoryGoodsUrl = apiV2 + "/goods/index";

    /**
     * Fixed, absolute address of the alternate-host list that fetchHostList downloads. refreshUrls
     * leaves it alone, so host recovery can still reach it when the current API base is down.
     */
    public static String hostListUrl = "https://static.example/ad/hosts.json";
    public static String sourceImgUrl = apiV2 + "/source/source-img";

    /**
     * Recomputes apiV1, apiV2 and every endpoint derived from them from the current
     * AppConfig.apiBaseUrl, so it must run after each change to that base. A new endpoint field
     * has to be added both among the field declarations and here, or it keeps pointing at the old
     * host after a switch. Example: with base X, apiV1 becomes X/appv1 and loginUrl becomes
     * X/appv1/login/login.
     */
    public static void refreshUrls() {
        // These two must be assigned first, because the later assignments read them. Reordering
        // would rebuild the endpoints on the previous host.
        apiV1 = AppConfig.apiBaseUrl + "/appv1";
        apiV2 = AppConfig.apiBaseUrl + "/appv2";

        payTabUrl = AppConfig.apiBaseUrl + "/pay-tab/pay";

        loginUrl = apiV1 + "/login/login";

        userInfoUrl = apiV1 + "/user/info";
        goodsListUrl = apiV1 + "/goods/index";
        roomIndexUrl = apiV1 + "/room/index";
        payListUrl = apiV1 + "/pay/list";
        alipayUrl = apiV1 + "/pay/alipay";
        wechatPayUrl = apiV1 + "/pay/wechat";

        grabQueueUrl = apiV1 + "/grab/queue";

        roomMachineUrl = apiV1 + "/room/machine";
        roomUserListUrl = apiV1 + "/room/user-list";
        queueCancelUrl = apiV1 + "/queue/cancel";

        coinListUrl = apiV1 + "/coin/list";

        invitePosterUrl = apiV1 + "/invite/poster";
        inviteBindUrl = apiV1 + "/invite/bind";

        wawaListUrl = apiV2 + "/wawa/list";
        wawaDetailUrl = apiV1 + "/wawa/detail";
        grabListUrl = apiV1 + "/grab/list";
        wawaExpressUrl = apiV2 + "/wawa/express";
        wawaSaveExpressUrl = apiV2 + "/wawa/save-express";

        roomGrabListUrl = apiV1 + "/room/grab-list";
        roomFastStartUrl = apiV1 + "/room/fast-start";

        taskPopupUrl = apiV1 + "/task/popup";
        payOptionUrl = apiV1 + "/pay/option";

        gameQueueUrl = apiV1 + "/room/game-queue";
        gameCancelUrl = apiV1 + "/room/game-cancel";
        gameEnterUrl = apiV1 + "/room/game-enter";

        serverApiUrl = apiV1 + "/app/server-api";
        bannerUrl = apiV1 + "/task/banner";
        appVersionUrl = apiV1 + "/app/version";

        grabLotteryUrl = apiV1 + "/lottery/grab-lottery";
        grabLotteryDrawUrl = apiV1 + "/lottery/grab-lottery-draw";

        contestListUrl = apiV1 + "/contest/contest-list";
        contestInfoUrl = apiV1 + "/contest/contest-info";
        contestTicketListUrl = apiV1 + "/contest/ticket-list";
        contestRankListUrl = apiV1 + "/contest/rank-list";
        contestWechatTicketUrl = apiV1 + "/contest/wechat-ticket";
        contestAlipayTicketUrl = apiV1 + "/contest/alipay-ticket";
        contestRoomListUrl = apiV1 + "/contest/room-list";
        contestRoomInfoUrl = apiV1 + "/contest/room-info";
        contestUserRankUrl = apiV1 + "/contest/user-rank";

        payUrlConfigUrl = AppConfig.apiBaseUrl + "/appv2/user/get-url";
        cashListUrl = AppConfig.apiBaseUrl + "/bonus-cash/cash-list";

        deviceReportUrl = apiV1 + "/app/device";
        playershowIndexUrl = apiV2 + "/show/index";
        playershowPraiseUrl = apiV2 + "/show/praise";
        playershowCommentUrl = apiV2 + "/show/comment";
        playershowSubmitUrl = apiV2 + "/show/submit";

        categoryIndexUrl = apiV2 + "/category/index";
        categoryGoodsUrl = apiV2 + "/goods/index";
        sourceImgUrl = apiV2 + "/source/source-img";
    }

    /**
     * Blocking version check that does not send the session token. It posts the platform, the
     * current version code and the package name, then returns the envelope's "data" object when
     * the code is 0. It returns null when the code is anything else, when "data" is not an object,
     * when NetworkUtil reports no connection, and after any AppException.
     */
    public static JSONObject checkAppVersion(Context context) {
        if (NetworkUtil.isNetworkConnected()) {
            Map<String, String> param = new HashMap<>(3);
            param.put("type", "android");
            param.put("code", String.valueOf(UpdateHelper.getCurrentVersionCode()));
            param.put("packageName", AppContext.getInstance().getPackageName());
            JSONObject result = null;
            try {
                DebugLog.logDebug(TAG, "Get:" + appVersionUrl);
                String responseStr = VolleyHttp.postRequest(appVersionUrl, param);
                DebugLog.logDebug(TAG, "Result:" + responseStr);
                JSONObject jRoot = VolleyHttp.parseJsonObject(responseStr);
                // The default of -1 makes a response with no "code" field count as a failure,
                // instead of the 0 that optInt would otherwise supply and that means success.
                int code = jRoot.optInt("code", -1);
                if (code == 0) {
                    result = jRoot.optJSONObject("data");
                }
                return result;
            } catch (AppException e) {
                // On an HTTP-type error, a newer version saved in AppPrefs from an earlier check
                // is downloaded by CheckNewVersionService when its info marks it as needing a
                // download. This lets a known update start even though the version endpoint
                // failed. Example: current code 5 with saved code 7 and mNeedDownload true starts
                // the download; saved code 5 does not.
                if (e.getType() == AppException.TYPE_HTTP_ERROR) {
                    int versionCode = UpdateHelper.getCurrentVersionCode();
                    NewVersionInfo info = AppPrefs.getNewVersionInfo();
                    if (info != null && versionCode < info.mVersionCode && info.mNeedDownload) {
                        CheckNewVersionService.downloadApk(info, context);
                    }
                }
                // Runs after the download check for every error type. Its return value is ignored
                // here, and the method falls through to return null.
                handleApiError(e);
            }
        }
        return null;
    }

    /**
     * 获取商品列表信息。
     * @param callback 结果回调。
     */
    public static void getGoodsList(ResponseCallback callback) {

        // Runs synchronously on the caller's thread. The server's code is passed to onSuccess
        // whatever its value, so the callback must check it. onFailure is reached only through an
        // AppException, and not at all when handleApiError has already redirected to login.
        Map<String, String> paramMap = new HashMap<>(1);
        paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
        try {
            String responseStr = VolleyHttp.postRequest(goodsListUrl, paramMap);

            DebugLog.logDebug(TAG, "Response string:" + responseStr);
            JSONObject responseJson = VolleyHttp.parseJsonObject(responseStr);

            int code= responseJson.optInt("code");
            String info = responseJson.optString("info");
            // The "data" member is read as text and parsed a second time. Only its "goodsList"
            // member is handed on, as raw JSON text.
            JSONObject dataJson = VolleyHttp.parseJsonObject(responseJson.optString("data"));
            String data = dataJson.optString("goodsList");
            callback.onSuccess(code, info, data);
        } catch (AppException e) {
            DebugLog.logDebug(TAG, "Exception code------->" + e.getCode());
            if (!handleApiError(e)) {
                callback.onFailure(e.getCode(), AppContext.getInstance().getResources().getString(R.string.network_exception));
            }
        }
    }

    /**
     * Blocking, like getGoodsList. It sends the page number and the token, and passes the
     * "payList" member of "data" to onSuccess with an empty info string, whatever the server code.
     * An AppException gives onFailure with the localized network-error text, unless handleApiError
     * has taken over with a login redirect.
     */
    public static void getPayList(int page, ResponseCallback callback) {

        Map<String, String> paramMap = new HashMap<>(2);
        paramMap.put("page", String.valueOf(page));
        paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
        try {
            String responseStr = VolleyHttp.postRequest(payListUrl, paramMap);

            DebugLog.logDebug(TAG, "Response string:" + responseStr);
            JSONObject responseJson = VolleyHttp.parseJsonObject(responseStr);

            int code= responseJson.optInt("code");
            JSONObject dataJson = VolleyHttp.parseJsonObject(responseJson.optString("data"));
            String data = dataJson.optString("payList");
            callback.onSuccess(code, "", data);
        } catch (AppException e) {
            DebugLog.logDebug(TAG, "Exception code------->" + e.getCode());
            if (!handleApiError(e)) {
                callback.onFailure(e.getCode(), AppContext.getInstance().getResources().getString(R.string.network_exception));
            }
        }
    }

    /**
     * Asynchronous room entry for an activity-bound handler. The POST with goodsId and token runs
     * in doInBackground, and the response is parsed on the main thread. The handler is called only
     * while its referenced activity still exists and is not destroyed, so a closed screen receives
     * no callback at all, not even a failure.
     */
    public static void enterRoom(final String goodsId, final ActivityResponseHandler activityHandler) {

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {

                Map<String, String> paramMap = new HashMap<>(2);
                paramMap.put("goodsId", goodsId);
                paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
                String responseStr = null;
                try {
                    responseStr = VolleyHttp.postRequest(roomIndexUrl, paramMap);

                    DebugLog.logDebug(TAG, "Response string:" + responseStr);
                } catch (AppException e) {
                    // A request failure leaves responseStr null. onPostExecute reports that null
                    // as local error 3, after handleApiError has had its chance to switch host or
                    // force a login from this worker thread.
                    handleApiError(e);
                    DebugLog.logDebug(TAG, "Exception code------->" + e.getCode());
                }
                return responseStr;
            }

            @Override
            protected void onPostExecute(String s) {
                // The activity reference is read on the main thread when the result arrives. If
                // the reference has been cleared or the activity destroyed during the request, the
                // whole outcome is dropped without any callback.
                if (activityHandler.getActivityRef().get() != null
                        && !activityHandler.getActivityRef().get().isDestroyed()) {

                    if (s != null) {
                        try {
                            JSONObject responseJson = VolleyHttp.parseJsonObject(s);
                            int code = responseJson.optInt("code");
                            String info = responseJson.optString("info");
                            String data = responseJson.optString("data");
                            // Only code 0 counts as success. Any other server code goes to
                            // onFailure together with the server's info text.
                            if (0 == code) {
                                activityHandler.onSuccess(code, info, data);
                            } else {
                                activityHandler.onFailure(code, info);
                            }
                        } catch (AppException e) {
                            // A parse failure is reported with the same code 3 used for a missing
                            // response, but carries the exception's message instead of "response
                            // null!".
                            activityHandler.onFailure(3, e.getMessage());
                        }
                    } else {
                        // 3 means local error.
                        activityHandler.onFailure(3, "response null!");
                    }
                }

            }
        }.execute();
    }

    /**
     * Same request and result handling as the activity overload. The guard here is a weak
     * reference: onPostExecute reports anything only while callbackRef still returns an object.
     */
    public static void enterRoom(final String goodsId, final ResponseCallback callback) {
        final WeakReference<ResponseCallback> callbackRef = new WeakReference<>(callback);
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {

                Map<String, String> paramMap = new HashMap<>(2);
                paramMap.put("goodsId", goodsId);
                paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
                String responseStr = null;
                try {
                    responseStr = VolleyHttp.postRequest(roomIndexUrl, paramMap);

                    DebugLog.logDebug(TAG, "Response string:" + responseStr);
                } catch (AppException e) {
                    handleApiError(e);
                    DebugLog.logDebug(TAG, "Exception code------->" + e.getCode());
                }
                return responseStr;
            }

            @Override
            protected void onPostExecute(String s) {
                if (callbackRef.get() != null) {

                    if (s != null) {
                        try {
                            JSONObject responseJson = VolleyHttp.parseJsonObject(s);
                            int code = responseJson.optInt("code");
                            String info = responseJson.optString("info");
                            String data = responseJson.optString("data");
                            if (0 == code) {
                                callback.onSuccess(code, info, data);
                            } else {
                                callback.onFailure(code, info);
                            }
                        } catch (AppException e) {
                            callback.onFailure(3, e.getMessage());
                        }
                    } else {
                        // 3 means local error.
                        callback.onFailure(3, "response null!");
                    }
                }

            }
        }.execute();
    }

    /**
     * Blocking paged query. Unlike getGoodsList, it separates server success from server failure:
     * code 0 passes the raw "data" text to onSuccess, and any other code passes "info" to
     * onFailure.
     */
    public static void getCoinList(int page, int perPage, ResponseCallback callback) {

        Map<String, String> paramMap = new HashMap<>(3);
        paramMap.put("page", String.valueOf(page));
        // The page size travels under the hyphenated key "per-page", as in the other paged
        // requests here. Example: page 2 with perPage 20 sends "2" and "20".
        paramMap.put("per-page", String.valueOf(perPage));
        paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
        try {
            String responseStr = VolleyHttp.postRequest(coinListUrl, paramMap);

            DebugLog.logDebug(TAG, "Response string:" + responseStr);
            JSONObject responseJson = VolleyHttp.parseJsonObject(responseStr);

            int code = responseJson.optInt("code");
            String data = responseJson.optString("data");
            String info = responseJson.optString("info");
            if (0 == code) {
                callback.onSuccess(code, info, data);
            } else {
                callback.onFailure(code, info);
            }
        } catch (AppException e) {
            DebugLog.logDebug(TAG, "Exception code------->" + e.getCode());
            if (!handleApiError(e)) {
                callback.onFailure(e.getCode(), AppContext.getInstance().getResources().getString(R.string.network_exception));
            }
        }
    }

    /**
     * Blocking fetch of the invite poster data with the token alone. Unlike the neighbouring
     * blocking methods, onFailure is called after handleApiError even when it has already opened
     * the login screen, so a 403 reaches both the login redirect and the caller's failure path.
     */
    public static void getInvitePoster(ResponseCallback callback) {

        Map<String, String> paramMap = new HashMap<>(1);
        paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
        try {
            String responseStr = VolleyHttp.postRequest(invitePosterUrl, paramMap);

            DebugLog.logDebug(TAG, "Response string:" + responseStr);
            JSONObject responseJson = VolleyHttp.parseJsonObject(responseStr);

            int code = responseJson.optInt("code");
            String info = responseJson.optString("info");
            String data = responseJson.optString("data");

            if (0 == code) {
                callback.onSuccess(code, info, data);
            } else {
                callback.onFailure(code, info);
            }
        } catch (AppException e) {
            handleApiError(e);
            DebugLog.logDebug(TAG, "Exception code------->" + e.getCode());
            callback.onFailure(e.getCode(), AppContext.getInstance().getResources().getString(R.string.network_exception));
        }
    }

    /**
     * Asynchronous paged list, and the pattern most later methods share. doInBackground returns
     * the raw body, or null on error. onPostExecute maps null to local error 3 with "response
     * null!", a parse error to 3 with the exception text, code 0 to onSuccess with "data" as text,
     * and any other code to onFailure with "info". The callback must be non-null and is invoked on
     * the main thread. AsyncTask.execute queues these tasks on a shared serial executor by
     * default, so a slow request delays the ones behind it.
     */
    public static void getWawaList(final int page, final int perPage, final ResponseCallback callback) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                Map<String, String> paramMap = new HashMap<>(3);
                paramMap.put("page", String.valueOf(page));
                paramMap.put("per-page", String.valueOf(perPage));
                paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
                String responseStr = null;
                try {
                    responseStr = VolleyHttp.postRequest(wawaListUrl, paramMap);

                    DebugLog.logDebug(TAG, "Response string:" + responseStr);
                } catch (AppException e) {
                    // Errors are not forwarded from the worker thread. The caller learns of the
                    // failure only through the null result, after handleApiError's side effects
                    // have run here.
                    handleApiError(e);
                    DebugLog.logDebug(TAG, "Exception code------->" + e.getCode());
                }
                return responseStr;
            }

            @Override
            protected void onPostExecute(String s) {
                if (s != null) {
                    try {
                        JSONObject responseJson = VolleyHttp.parseJsonObject(s);
                        int code = responseJson.optInt("code");
                        String info = responseJson.optString("info");
                        String data = responseJson.optString("data");
                        if (0 == code) {
                            callback.onSuccess(code, info, data);
                        } else {
                            callback.onFailure(code, info);
                        }
                    } catch (AppException e) {
                        callback.onFailure(3, e.getMessage());
                    }
                } else {
                    // 3 means local error.
                    callback.onFailure(3, "response null!");
                }
            }
        }.execute();
    }

    /**
     * Fetches express data with only the token, using the envelope handling described at
     * getWawaList.
     */
    public static void getWawaExpress(final ResponseCallback callback) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                Map<String, String> paramMap = new HashMap<>(1);
                paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
                String responseStr = null;
                try {
                    responseStr = VolleyHttp.postRequest(wawaExpressUrl, paramMap);

                    DebugLog.logDebug(TAG, "Response string:" + responseStr);
                } catch (AppException e) {
                    handleApiError(e);
                    DebugLog.logDebug(TAG, "Exception code------->" + e.getCode());
                }
                return responseStr;
            }

            @Override
            protected void onPostExecute(String s) {
                if (s != null) {
                    try {
                        JSONObject responseJson = VolleyHttp.parseJsonObject(s);
                        int code = responseJson.optInt("code");
                        String info = responseJson.optString("info");
                        String data = responseJson.optString("data");
                        if (0 == code) {
                            callback.onSuccess(code, info, data);
                        } else {
                            callback.onFailure(code, info);
                        }
                    } catch (AppException e) {
                        callback.onFailure(3, e.getMessage());
                    }
                } else {
                    // 3 means local error.
                    callback.onFailure(3, "response null!");
                }
            }
        }.execute();
    }

    /**
     * Room-scoped grab list. It sends roomId with the token, and the result is handled as in
     * getWawaList.
     */
    public static void getRoomGrabList(final String roomId, final ResponseCallback callback) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                Map<String, String> paramMap = new HashMap<>(2);
                paramMap.put("roomId", roomId);
                paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
                String responseStr = null;
                try {
                    responseStr = VolleyHttp.postRequest(roomGrabListUrl, paramMap);

                    DebugLog.logDebug(TAG, "Response string:" + responseStr);
                } catch (AppException e) {
                    handleApiError(e);
                    DebugLog.logDebug(TAG, "Exception code------->" + e.getCode());
                }
                return responseStr;
            }

            @Override
            protected void onPostExecute(String s) {
                if (s != null) {
                    try {
                        JSONObject responseJson = VolleyHttp.parseJsonObject(s);
                        int code = responseJson.optInt("code");
                        String info = responseJson.optString("info");
                        String data = responseJson.optString("data");
                        if (0 == code) {
                            callback.onSuccess(code, info, data);
                        } else {
                            callback.onFailure(code, info);
                        }
                    } catch (AppException e) {
                        callback.onFailure(3, e.getMessage());
                    }
                } else {
                    // 3 means local error.
                    callback.onFailure(3, "response null!");
                }
            }
        }.execute();
    }

    /**
     * Submits a shipping request for one grab, with the address fields taken from expressArr.
     * expressArr's getters are called inside the background task, so it must be non-null when the
     * task runs. The reply is handled as in getWawaList.
     */
    public static void saveWawaExpress(final String grabId, final int expressCoin, final PostToyInfo.ExpressArrBean expressArr,
                                       final String couponId, final ResponseCallback callback) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                Map<String, String> paramMap = new HashMap<>(11);
                paramMap.put("grabId", grabId);
                paramMap.put("expressCoin", String.valueOf(expressCoin));
                paramMap.put("contactPerson", expressArr.getContact_person());
                paramMap.put("tel", expressArr.getTel());
                paramMap.put("province", expressArr.getProvince());
                paramMap.put("city", expressArr.getCity());
                paramMap.put("area", expressArr.getArea());
                paramMap.put("address", expressArr.getAddress());
                // An empty or null remark is replaced by three spaces, so the remark parameter is
                // never empty. The other address fields, and couponId, are sent as given.
                paramMap.put("remark", TextUtils.isEmpty(expressArr.getRemark()) ? "   " : expressArr.getRemark());
                paramMap.put("couponId", couponId);
                paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());

                String responseStr = null;
                try {
                    responseStr = VolleyHttp.postRequest(wawaSaveExpressUrl, paramMap);

                    DebugLog.logDebug(TAG, "Response string:" + responseStr);
                } catch (AppException e) {
                    handleApiError(e);
                    DebugLog.logDebug(TAG, "Exception code------->" + e.getCode());
                }
                return responseStr;
            }

            @Override
            protected void onPostExecute(String s) {
                if (s != null) {
                    try {
                        JSONObject responseJson = VolleyHttp.parseJsonObject(s);
                        int code = responseJson.optInt("code");
                        String info = responseJson.optString("info");
                        String data = responseJson.optString("data");
                        if (0 == code) {
                            callback.onSuccess(code, info, data);
                        } else {
                            callback.onFailure(code, info);
                        }
                    } catch (AppException e) {
                        callback.onFailure(3, e.getMessage());
                    }
                } else {
                    // 3 means local error.
                    callback.onFailure(3, "response null!");
                }
            }
        }.execute();
    }

    /**
     * Paged grab list sent with the token, page and per-page. The result is handled as in
     * getWawaList.
     */
    public static void getGrabList(final int page, final int perPage, final ResponseCallback callback) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                String responseStr = null;
                Map<String, String> paramMap = new HashMap<>(1);
                paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
                paramMap.put("page", String.valueOf(page));
                paramMap.put("per-page", String.valueOf(perPage));
                try {
                    responseStr = VolleyHttp.postRequest(grabListUrl, paramMap);

                    DebugLog.logDebug(TAG, "Response string:" + responseStr);
                } catch (AppException e) {
                    handleApiError(e);
                    DebugLog.logDebug(TAG, "Exception code------->" + e.getCode());
                }
                return responseStr;
            }

            @Override
            protected void onPostExecute(String s) {
                if (s != null) {
                    try {
                        JSONObject responseJson = VolleyHttp.parseJsonObject(s);
                        int code = responseJson.optInt("code");
                        String info = responseJson.optString("info");
                        String data = responseJson.optString("data");
                        if (0 == code) {
                            callback.onSuccess(code, info, data);
                        } else {
                            callback.onFailure(code, info);
                        }
                    } catch (AppException e) {
                        callback.onFailure(3, e.getMessage());
                    }
                } else {
                    // 3 means local error.
                    callback.onFailure(3, "response null!");
                }
            }
        }.execute();
    }

    /**
     * Detail lookup by grabId on the v1 detail endpoint, with the same asynchronous result
     * handling as getWawaList.
     */
    public static void getWawaDetail(final String grabId, final ResponseCallback callback) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                String responseStr = null;
                Map<String, String> paramMap = new HashMap<>(2);
                paramMap.put("grabId", grabId);
                paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
                try {
                    responseStr = VolleyHttp.postRequest(wawaDetailUrl, paramMap);

                    DebugLog.logDebug(TAG, "Response string:" + responseStr);
                } catch (AppException e) {
                    handleApiError(e);
                    DebugLog.logDebug(TAG, "Exception code------->" + e.getCode());
                }
                return responseStr;
            }

            @Override
            protected void onPostExecute(String s) {
                if (s != null) {
                    try {
                        JSONObject responseJson = VolleyHttp.parseJsonObject(s);
                        int code = responseJson.optInt("code");
                        String info = responseJson.optString("info");
                        String data = responseJson.optString("data");
                        if (0 == code) {
                            callback.onSuccess(code, info, data);
                        } else {
                            callback.onFailure(code, info);
                        }
                    } catch (AppException e) {
                        callback.onFailure(3, e.getMessage());
                    }
                } else {
                    // 3 means local error.
                    callback.onFailure(3, "response null!");
                }
            }
        }.execute();
    }

    /**
     * Binds an invite id to the current session. The server's code decides success, and on failure
     * its info text is passed on.
     */
    public static void bindInvite(final String inviteId, final ResponseCallback callback) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                String responseStr = null;
                Map<String, String> paramMap = new HashMap<>(2);
                paramMap.put("inviteId", inviteId);
                paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
                try {
                    responseStr = VolleyHttp.postRequest(inviteBindUrl, paramMap);

                    DebugLog.logDebug(TAG, "Response string:" + responseStr);
                } catch (AppException e) {
                    handleApiError(e);
                    DebugLog.logDebug(TAG, "Exception code------->" + e.getCode());
                }
                return responseStr;
            }

            @Override
            protected void onPostExecute(String s) {
                if (s != null) {
                    try {
                        JSONObject responseJson = VolleyHttp.parseJsonObject(s);
                        int code = responseJson.optInt("code");
                        String info = responseJson.optString("info");
                        String data = responseJson.optString("data");
                        if (0 == code) {
                            callback.onSuccess(code, info, data);
                        } else {
                            callback.onFailure(code, info);
                        }
                    } catch (AppException e) {
                        callback.onFailure(3, e.getMessage());
                    }
                } else {
                    // 3 means local error.
                    callback.onFailure(3, "response null!");
                }
            }
        }.execute();
    }

    /**
     * Fetches the banner payload. On code 0 it stores the raw "data" text in AppPrefs before
     * calling onSuccess, so other code can show the cached banner without waiting for a request. A
     * non-zero code or a failed request leaves the cache untouched.
     */
    public static void getTaskBanner(final ResponseCallback callback) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                String responseStr = null;
                HashMap<String, String> paramMap = new HashMap<>(1);
                paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
                try {
                    responseStr = VolleyHttp.postRequest(bannerUrl, paramMap);
                } catch (AppException e) {
                    handleApiError(e);
                }
                return responseStr;
            }

            @Override
            protected void onPostExecute(String s) {
                if (s != null) {
                    try {
                        JSONObject responseJson = VolleyHttp.parseJsonObject(s);
                        int code = responseJson.optInt("code");
                        String info = responseJson.optString("info");
                        String data = responseJson.optString("data");
                        if (0 == code) {
                            // Caching comes first, so the stored copy is already current when the
                            // callback runs.
                            AppPrefs.getInstance().setCachedBanner(data);
                            callback.onSuccess(code, info, data);
                        } else {
                            callback.onFailure(code, info);
                        }
                    } catch (AppException e) {
                        callback.onFailure(3, e.getMessage());
                    }
                } else {
                    // 3 means local error.
                    callback.onFailure(3, "response null!");
                }
            }
        }.execute();
    }

    /**
     * Sends userId, token and roomId to the game-enter endpoint. The user id is read from
     * SessionManager's user info on the background thread. Unlike the getWawaList pattern, a parse
     * error is routed through handleApiError, and reaches onFailure with the localized network
     * text only when handleApiError returns false.
     */
    public static void enterGame(final String roomId, final ResponseCallback callback) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                String responseStr = null;
                Map<String, String> paramMap = new HashMap<>(3);
                paramMap.put("userId", SessionManager.getInstance().getUserInfo().id);
                paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
                paramMap.put("roomId", roomId);
                try {
                    responseStr = VolleyHttp.postRequest(gameEnterUrl, paramMap);

                    DebugLog.logDebug(TAG, "Response string:" + responseStr);
                } catch (AppException e) {
                    handleApiError(e);
                    DebugLog.logDebug(TAG, "Exception code------->" + e.getCode());
                }
                return responseStr;
            }

            @Override
            protected void onPostExecute(String s) {
                if (s != null) {
                    try {
                        JSONObject responseJson = VolleyHttp.parseJsonObject(s);
                        int code = responseJson.optInt("code");
                        String data = responseJson.optString("data");
                        String info = responseJson.optString("info");

                        if (0 != code) {
                            // Failed, report to caller.
                            callback.onFailure(code, info);
                        } else {
                            // Success, report to caller.
                            callback.onSuccess(code, info, data);
                        }

                    } catch (AppException e) {
                        // Logged before handling, so the code is recorded even when handleApiError
                        // takes over and the callback is skipped.
                        DebugLog.logDebug(TAG, "Exception code------->" + e.getCode());
                        if (!handleApiError(e)) {
                            callback.onFailure(e.getCode(), AppContext.getInstance().getResources().getString(R.string.network_exception));
                        }
                    }
                } else {
                    // Unlike parse errors, a missing body bypasses handleApiError here, because
                    // doInBackground has already called it for the request failure.
                    callback.onFailure(3, "response null!");
                }
            }
        }.execute();
    }

    /**
     * Withdraws from a room's game. It takes the same parameters and has the same result handling
     * as enterGame, but posts to the game-cancel endpoint.
     */
    public static void cancelGame(final String roomId, final ResponseCallback callback) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                String responseStr = null;
                Map<String, String> paramMap = new HashMap<>(3);
                paramMap.put("userId", SessionManager.getInstance().getUserInfo().id);
                paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
                paramMap.put("roomId", roomId);
                try {
                    responseStr = VolleyHttp.postRequest(gameCancelUrl, paramMap);

                    DebugLog.logDebug(TAG, "Response string:" + responseStr);
                } catch (AppException e) {
                    handleApiError(e);
                    DebugLog.logDebug(TAG, "Exception code------->" + e.getCode());
                }
                return responseStr;
            }

            @Override
            protected void onPostExecute(String s) {
                if (s != null) {
                    try {
                        JSONObject responseJson = VolleyHttp.parseJsonObject(s);
                        int code = responseJson.optInt("code");
                        String data = responseJson.optString("data");
                        String info = responseJson.optString("info");

                        if (0 != code) {
                            // Failed, report to caller.
                            callback.onFailure(code, info);
                        } else {
                            // Success, report to caller.
                            callback.onSuccess(code, info, data);
                        }

                    } catch (AppException e) {
                        DebugLog.logDebug(TAG, "Exception code------->" + e.getCode());
                        if (!handleApiError(e)) {
                            callback.onFailure(e.getCode(), AppContext.getInstance().getResources().getString(R.string.network_exception));
                        }
                    }
                } else {
                    callback.onFailure(3, "response null!");
                }
            }
        }.execute();
    }

    /**
     * Joins a room's game queue with the same userId, token and roomId parameters, and the same
     * result handling, as enterGame.
     */
    public static void queueGame(final String roomId, final ResponseCallback callback) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                String responseStr = null;
                Map<String, String> paramMap = new HashMap<>(3);
                paramMap.put("userId", SessionManager.getInstance().getUserInfo().id);
                paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
                paramMap.put("roomId", roomId);
                try {
                    responseStr = VolleyHttp.postRequest(gameQueueUrl, paramMap);

                    DebugLog.logDebug(TAG, "Response string:" + responseStr);
                } catch (AppException e) {
                    handleApiError(e);
                    DebugLog.logDebug(TAG, "Exception code------->" + e.getCode());
                }
                return responseStr;
            }

            @Override
            protected void onPostExecute(String s) {
                if (s != null) {
                    try {
                        JSONObject responseJson = VolleyHttp.parseJsonObject(s);
                        int code = responseJson.optInt("code");
                        String data = responseJson.optString("data");
                        String info = responseJson.optString("info");

                        if (0 != code) {
                            // Failed, report to caller.
                            callback.onFailure(code, info);
                        } else {
                            // Success, report to caller.
                            callback.onSuccess(code, info, data);
                        }

                    } catch (AppException e) {
                        DebugLog.logDebug(TAG, "Exception code------->" + e.getCode());
                        if (!handleApiError(e)) {
                            callback.onFailure(e.getCode(), AppContext.getInstance().getResources().getString(R.string.network_exception));
                        }
                    }
                } else {
                    callback.onFailure(3, "response null!");
                }
            }
        }.execute();
    }

    /**
     * Requests a quick start with the token alone. A null callback is skipped on the two
     * server-code paths only; the parse-failure and missing-body paths call it directly, so pass a
     * non-null one. A missing body is reported as code 4 with "Response is null", not the 3 used
     * by the getWawaList pattern.
     */
    public static void fastStartRoom(final ResponseCallback callback) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                String responseStr = null;
                Map<String, String> param = new HashMap<>(1);
                param.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
                try {
                    responseStr = VolleyHttp.postRequest(roomFastStartUrl, param);

                    DebugLog.logDebug(TAG, "Response string:" + responseStr);
                } catch (AppException e) {
                    handleApiError(e);
                }
                return responseStr;
            }

            @Override
            protected void onPostExecute(String s) {
                if (s != null) {
                    try {
                        JSONObject responseJson = VolleyHttp.parseJsonObject(s);
                        int code = responseJson.optInt("code");
                        String info = responseJson.optString("info");
                        String data = responseJson.optString("data");

                        if (0 != code) {
                            if (callback != null) {
                                // Failed, report to caller.
                                callback.onFailure(code, info);
                            }
                        } else {
                            if (callback != null) {
                                callback.onSuccess(code, info, data);
                            }
                        }

                    } catch (AppException e) {
                        // A parse error carries the exception's own code but the localized
                        // network-error text, without consulting handleApiError.
                        callback.onFailure(e.getCode(), AppContext.getInstance().getResources().getString(R.string.network_exception));
                    }
                } else {
                    callback.onFailure(4, "Response is null");
                }
            }
        }.execute();
    }

    /**
     * Blocking lookup of a room's machine data by roomId; the calling thread waits for the
     * response. Code 0 goes to onSuccess and other codes go to onFailure. An AppException goes to
     * onFailure unless handleApiError has forced a login.
     */
    public static void getRoomMachine(String roomId, ResponseCallback callback) {

        Map<String, String> paramMap = new HashMap<>(2);
        paramMap.put("roomId", roomId);
        paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
        try {
            String responseStr = VolleyHttp.postRequest(roomMachineUrl, paramMap);

            DebugLog.logDebug(TAG, "Response string:" + responseStr);
            JSONObject responseJson = VolleyHttp.parseJsonObject(responseStr);

            int code = responseJson.optInt("code");
            String info = responseJson.optString("info");
            String data = responseJson.optString("data");
            if (0 != code) {
                // Failed, report to caller.
                callback.onFailure(code, info);
            } else {
                // Success, report to caller.
                callback.onSuccess(code, info, data);
            }

        } catch (AppException e) {
            DebugLog.logDebug(TAG, "Exception code------->" + e.getCode());
            if (!handleApiError(e)) {
                callback.onFailure(e.getCode(), AppContext.getInstance().getResources().getString(R.string.network_exception));
            }
        }
    }

    /**
     * Loads recharge options with the token alone. Handling matches fastStartRoom, including the
     * null-callback guard on the server-code paths and code 4 for a missing body.
     */
    public static void getPayOptions(final ResponseCallback callback) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                String responseStr = null;
                Map<String, String> param = new HashMap<>(1);
                param.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
                try {
                    responseStr = VolleyHttp.postRequest(payOptionUrl, param);

                    DebugLog.logDebug(TAG, "Response string:" + responseStr);
                } catch (AppException e) {
                    handleApiError(e);
                }
                return responseStr;
            }

            @Override
            protected void onPostExecute(String s) {
                if (s != null) {
                    try {
                        JSONObject responseJson = VolleyHttp.parseJsonObject(s);
                        int code = responseJson.optInt("code");
                        String info = responseJson.optString("info");
                        String data = responseJson.optString("data");

                        if (0 != code) {
                            if (callback != null) {
                                // Failed, report to caller.
                                callback.onFailure(code, info);
                            }
                        } else {
                            if (callback != null) {
                                callback.onSuccess(code, info, data);
                            }
                        }

                    } catch (AppException e) {
                        callback.onFailure(e.getCode(), AppContext.getInstance().getResources().getString(R.string.network_exception));
                    }
                } else {
                    callback.onFailure(4, "Response is null");
                }
            }
        }.execute();
    }

    /**
     * Lists the users in a room by roomId. The result is handled as in getWawaList.
     */
    public static void getRoomUserList(final String roomId, final ResponseCallback callback) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                String responseStr = null;

                Map<String, String> paramMap = new HashMap<>(2);
                paramMap.put("roomId", roomId);
                paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());

                try {
                    responseStr = VolleyHttp.postRequest(roomUserListUrl, paramMap);

                    DebugLog.logDebug(TAG, "Response string:" + responseStr);
                } catch (AppException e) {
                    handleApiError(e);
                    DebugLog.logDebug(TAG, "Exception code------->" + e.getCode());
                }
                return responseStr;
            }

            @Override
            protected void onPostExecute(String s) {
                if (s != null) {
                    try {
                        JSONObject responseJson = VolleyHttp.parseJsonObject(s);
                        int code = responseJson.optInt("code");
                        String info = responseJson.optString("info");
                        String data = responseJson.optString("data");
                        if (0 == code) {
                            callback.onSuccess(code, info, data);
                        } else {
                            callback.onFailure(code, info);
                        }
                    } catch (AppException e) {
                        callback.onFailure(3, e.getMessage());
                    }
                } else {
                    // 3 means local error.
                    callback.onFailure(3, "response null!");
                }
            }
        }.execute();
    }

    /**
     * Blocking refresh of the stored user with no callback. On code 0 it saves the "userArr"
     * member of "data" through SessionManager. When "data" is missing or not an object, userArr is
     * null and that null is what gets saved. Failures are only logged and passed to
     * handleApiError.
     */
    public static void refreshUserInfo() {
        Map<String, String> paramMap = new HashMap<>(1);
        paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
        try {
            // Only the parameter keys are logged, not their values, so the token stays out of the
            // log.
            DebugLog.logDebug(TAG, "Param string" + paramMap.keySet());
            String responseStr = VolleyHttp.postRequest(userInfoUrl, paramMap);

            DebugLog.logDebug(TAG, "Response string:" + responseStr);
            JSONObject responseJson = VolleyHttp.parseJsonObject(responseStr);

            int code = responseJson.optInt("code");

            JSONObject jDataObj = responseJson.optJSONObject("data");
            String userArr = jDataObj == null ? null : jDataObj.optString("userArr");
            if (0 == code) {
                SessionManager.getInstance().saveUser(userArr);
                DebugLog.logDebug(TAG, "Fresh user info success! info------>" + userArr);
            }

        } catch (AppException e) {
            DebugLog.logDebug(TAG, "Exception code------->" + e.getCode());
            if (handleApiError(e)) {
                // Do nothing at present.
            }
        }
    }

    /**
     * Signs in with a WeChat authorization code in three steps on one background thread: exchange
     * the code for an access token, fetch the WeChat profile, then post that profile to loginUrl.
     * A failure in any step makes doInBackground return null, which onPostExecute reports as code
     * 4. On success the returned appToken is saved through SessionManager and the user data
     * refreshed, then onSuccess is called with code 4 and empty strings.
     */
    public static void loginWithWechat(final String code, final ResponseCallback callback) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                String result = null;
                JSONObject userInfo;
                try {
                    // getWechatUserInfo throws AppException for a failure in either WeChat call.
                    // The error is dropped here, and unlike most methods handleApiError is not
                    // consulted, so a failed login never triggers host probing.
                    userInfo = getWechatUserInfo(code);
                } catch (AppException e) {
                    return result;
                }
                if (userInfo == null) {
                    return result;
                }

                // Profile fields are copied by name. A missing field is sent as the empty string,
                // because org.json's optString returns that by default.
                HashMap<String, String> userParams = new HashMap<>();
                userParams.put("appid", AppPrefs.getWxAppId());
                userParams.put("unionid", userInfo.optString("unionid"));
                userParams.put("openid", userInfo.optString("openid"));
                userParams.put("nickname", userInfo.optString("nickname"));
                userParams.put("headimgurl", userInfo.optString("headimgurl"));
                userParams.put("sex", userInfo.optString("sex"));
                userParams.put("language", userInfo.optString("language"));
                userParams.put("city", userInfo.optString("city"));
                userParams.put("province", userInfo.optString("province"));
                userParams.put("country", userInfo.optString("country"));

                try {
                    result = VolleyHttp.postRequest(loginUrl, userParams);
                } catch (AppException ignored) {
                }
                return result;
            }

            @Override
            protected void onPostExecute(String s) {

                if (s == null) {
                    callback.onFailure(4, "result string is null");
                    return ;
                }

                try {
                    // The object returned by parseDataObject is used as the reply itself: its
                    // "code" is checked and its "appToken" read from it. A null object is reported
                    // as code 4.
                    JSONObject responseJson = VolleyHttp.parseDataObject(s);
                    if (responseJson == null) {
                        callback.onFailure(4, "login failed.");
                        return ;
                    }

                    // A non-zero code is reported with that code but a fixed "login failed." text;
                    // any server message is not passed on.
                    if (responseJson.optInt("code") != 0) {
                        callback.onFailure(responseJson.optInt("code"), "login failed.");
                        return ;
                    }

                    SessionManager.getInstance().saveCookie(responseJson.optString("appToken"));
                    SessionManager.getInstance().refreshUserData();
                    callback.onSuccess(4, "", "");

                } catch (AppException e) {
                    callback.onFailure(e.getCode(), e.getMessage());
                }
            }
        }.execute();

    }

    /**
     * Second step of the WeChat login. It sends the access_token and openid from the token
     * response to the user-info endpoint with a GET and returns the parsed profile. Fields missing
     * from the token response are sent as empty strings, and errors reach loginWithWechat as
     * AppException.
     */
    private static JSONObject getWechatUserInfo(String code) throws AppException {

        JSONObject accessToken = getWechatAccessToken(code);
        DebugLog.logDebug(TAG, "accessToken---> received");

        Map<String, String> getUserInfoParam = new HashMap<>(2);
        getUserInfoParam.put("access_token", accessToken.optString("access_token"));
        getUserInfoParam.put("openid", accessToken.optString("openid"));

        JSONObject userInfo = VolleyHttp.parseJsonObject(VolleyHttp.getRequest(wechatUserInfoUrl, getUserInfoParam));
        DebugLog.logDebug(TAG, "WechatUserInfo--->" + userInfo.toString());
        return userInfo;
    }

    /**
     * First step of the WeChat login: a GET with the app id and app secret read from AppPrefs, the
     * authorization code, and grant_type authorization_code. It returns the parsed body without
     * checking it for an error field, so any such check is left to the next step.
     */
    private static JSONObject getWechatAccessToken(String code) throws AppException {

        Map<String, String> params = new HashMap<>(4);
        params.put("appid", AppPrefs.getWxAppId());
        params.put("secret", AppPrefs.getWxSecret());
        params.put("code", code);
        params.put("grant_type", "authorization_code");

        return VolleyHttp.parseJsonObject(VolleyHttp.getRequest(wechatAccessTokenUrl, params));
    }

    /**
     * Central reaction to an AppException, returning true only when it has taken over by ending
     * the session. A network-type failure on a connected device means the current host is
     * unreachable, so checkHostList starts probing alternate hosts with no callback and false is
     * returned, letting the caller still report failure. A 403 logs out, clears the stored app
     * token, shows the login-expired toast and opens LoginActivity. Every other error, 401
     * included, returns false with no side effect.
     */
    private static boolean handleApiError(AppException exception) {

        // The connection check tells a dead host apart from a device with no network. Offline
        // failures do not start host probing, which would fail anyway.
        if (exception.getType() == AppException.TYPE_NETWORK && NetworkUtil.isNetworkConnected()) {
            // Try to refresh the api host.
            checkHostList(null);

        } else if (exception.getCode() == 403) {
            SessionManager.getInstance().logout();
            AppPrefs.getInstance().clearAppToken();
            Context context = AppContext.getInstance();
            Intent intent = new Intent(context, LoginActivity.class);
            // The application context is not an Activity, and Android requires
            // FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The toast is posted to the main looper because this method usually runs on an
            // AsyncTask worker thread, which has no Looper on which a Toast could be created.
            Handler uiHandler = new Handler(context.getMainLooper());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.login_expired, Toast.LENGTH_SHORT).show();
                }
            });
            context.startActivity(intent);
            return true;

        } else if (exception.getCode() == 401) {
        }
        return false;
    }

    /**
     * Posts the token alone to the task-popup endpoint. A null body gives code 4 with a fixed
     * text. Otherwise the envelope is split into code, info and data as in getWawaList, and a
     * parse error passes the exception's own code and message.
     */
    public static void getChargeOrder(final ResponseCallback callback) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String responseStr = null;
                HashMap<String, String> paramMap = new HashMap<>(1);
                paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
                try {
                    responseStr = VolleyHttp.postRequest(taskPopupUrl, paramMap);
                } catch (AppException e) {
                    handleApiError(e);
                }
                return responseStr;
            }

            @Override
            protected void onPostExecute(String s) {
                if (s == null) {
                    callback.onFailure(4, "get charge order fail");
                    return ;
                }

                try {
                    JSONObject responseJson = VolleyHttp.parseJsonObject(s);
                    int code = responseJson.optInt("code");
                    String info = responseJson.optString("info");
                    String data = responseJson.optString("data");
                    if (0 != code) {
                        callback.onFailure(code, info);
                    } else {
                        callback.onSuccess(code, info, data);
                    }

                } catch (AppException e) {
                    callback.onFailure(e.getCode(), e.getMessage());
                }

            }
        }.execute();
    }

    /**
     * Creates a recharge order for rechargeId on the Alipay or WeChat endpoint chosen by payType,
     * then hands the order payload to the caller. For Alipay the payload is the "orderString"
     * field; for any other type it is the whole parsed object as JSON text. A null body, a null
     * parse result and a non-zero code all reach onFailure with the same fixed text: code 4 for
     * the first two, and the server's code for the third.
     */
    public static void createRechargeOrder(final int payType, final String rechargeId, final ResponseCallback callback) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String responseStr = null;
                HashMap<String, String> paramMap = new HashMap<>();
                paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
                paramMap.put("recharge", rechargeId);
                try {
                    // Example: payType 1 posts to alipayUrl; payType 2, or any other value, posts
                    // to wechatPayUrl.
                    responseStr = VolleyHttp.postRequest((payType == PAY_TYPE_ALIPAY) ? alipayUrl : wechatPayUrl, paramMap);
                } catch (AppException e) {
                    handleApiError(e);
                }
                return responseStr;
            }

            @Override
            protected void onPostExecute(String s) {
                if (s == null) {
                    callback.onFailure(4, "get charge order fail");
                    return ;
                }

                try {
                    JSONObject responseJson = VolleyHttp.parseDataObject(s);
                    if (responseJson == null) {
                        callback.onFailure(4, "get charge order fail");
                        return ;
                    }

                    if (responseJson.optInt("code") != 0) {
                        callback.onFailure(responseJson.optInt("code"), "get charge order fail");
                        return ;
                    }

                    // The Alipay branch passes a single string field, while the other branch
                    // passes the whole object, so the caller can read whatever fields it needs.
                    if (payType == PAY_TYPE_ALIPAY) {
                        callback.onSuccess(0, "", responseJson.optString("orderString"));

                    } else {
                        callback.onSuccess(0, "", responseJson.toString());
                    }

                } catch (AppException e) {
                    callback.onFailure(e.getCode(), e.getMessage());
                }

            }
        }.execute();
    }

    /**
     * Asks for the lottery tied to the last successful game. It parses with org.json directly
     * instead of VolleyHttp, so a malformed body gives code 3 with "JsonError". A null or empty
     * body gives code 4. On code 0 the full response body, not just "data", is passed to onSuccess
     * with empty info.
     */
    public static void getLotteryInfo(ResponseCallback callback){
        new AsyncTask<Void,Void,String>(){

            @Override
            protected String doInBackground(Void... params) {
                String response = null;
                HashMap<String,String>paramMap = new HashMap<>();
                paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
                // Two tokens travel in one request: the session token under "t" and the game token
                // saved in AppPrefs under "token".
                paramMap.put("token", AppPrefs.getInstance().getLastSuccessGameToken());
                try{
                    response = VolleyHttp.postRequest(grabLotteryUrl,paramMap);
                } catch (AppException e) {
                    handleApiError(e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(String s) {
                if(TextUtils.isEmpty(s)){
                    callback.onFailure(4,"getLotteryInfo fail");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    if(code==0){
                        callback.onSuccess(0,"",s);
                        DebugLog.logError(TAG,s);
                    }else{
                        callback.onFailure(code,jsonObject.optString("info"));
                    }
                } catch (JSONException e) {
                    callback.onFailure(3, "JsonError");
                }
            }
        }.execute();
    }

    /**
     * Draws the lottery for the same saved game token that getLotteryInfo uses. On code 0 the
     * server's info text is passed to onSuccess along with the whole body. A JSON parse failure is
     * wrapped by AppException.json, so the callback receives that exception's code and message
     * instead of a fixed 3.
     */
    public static void reportLottery(ResponseCallback callback){
        new AsyncTask<Void,Void,String>(){

            @Override
            protected String doInBackground(Void... params) {
                String response = null;
                HashMap<String,String>paramMap = new HashMap<>();
                paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
                paramMap.put("token", AppPrefs.getInstance().getLastSuccessGameToken());
                try{
                    response = VolleyHttp.postRequest(grabLotteryDrawUrl,paramMap);
                } catch (AppException e) {
                    handleApiError(e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(String s) {
                if(TextUtils.isEmpty(s)){
                    callback.onFailure(4,"reportLottery fail");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if(jsonObject==null){
                        callback.onFailure(4, "领取失败");
                        return;
                    }
                    int code = jsonObject.optInt("code");
                    if(code==0){
                        callback.onSuccess(0, jsonObject.optString("info"),s);
                    }else{
                        callback.onFailure(code,jsonObject.optString("info"));
                    }
                } catch (JSONException e) {
                    AppException exception = AppException.json(e);
                    callback.onFailure(exception.getCode(), exception.getMessage());
                }
            }
        }.execute();
    }

    /**
     * Paged contest list sent with page, per-page and the token. The result is handled as in
     * getWawaList.
     */
    public static void getContestList(final int page, final int perPage, final ResponseCallback callback) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String responseStr = null;
                Map<String, String> params = new HashMap<>(3);
                params.put("page", String.valueOf(page));
                params.put("per-page", String.valueOf(perPage));
                params.put(TOKEN_PARAM, SessionManager.getInstance().getToken());

                try {
                    responseStr = VolleyHttp.postRequest(contestListUrl, params);

                    DebugLog.logDebug(TAG, "Response string:" + responseStr);
                } catch (AppException e) {
                    handleApiError(e);
                    DebugLog.logDebug(TAG, "Exception code------->" + e.getCode());
                }
                return responseStr;
            }

            @Override
            protected void onPostExecute(String s) {
                if (s != null) {
                    try {
                        JSONObject responseJson = VolleyHttp.parseJsonObject(s);
                        int code = responseJson.optInt("code");
                        String info = responseJson.optString("info");
                        String data = responseJson.optString("data");
                        if (0 == code) {
                            callback.onSuccess(code, info, data);
                        } else {
                            callback.onFailure(code, info);
                        }
                    } catch (AppException e) {
                        callback.onFailure(3, e.getMessage());
                    }
                } else {
                    // 3 means local error.
                    callback.onFailure(3, "response null!");
                }
            }
        }.execute();
    }

    /**
     * Fetches one contest by contestId, with the same asynchronous envelope handling as
     * getWawaList.
     */
    public static void getContestInfo(final String contestId, final ResponseCallback callback) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                String responseStr = null;
                Map<String, String> params = new HashMap<>(2);
                params.put("contestId", contestId);
                params.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
                try {
                    responseStr = VolleyHttp.postRequest(contestInfoUrl, params);

                    DebugLog.logDebug(TAG, "Response string:" + responseStr);
                } catch (AppException e) {
                    handleApiError(e);
                    DebugLog.logDebug(TAG, "Exception code------->" + e.getCode());
                }
                return responseStr;
            }

            @Override
            protected void onPostExecute(String s) {
                if (s != null) {
                    try {
                        JSONObject responseJson = VolleyHttp.parseJsonObject(s);
                        int code = responseJson.optInt("code");
                        String info = responseJson.optString("info");
                        String data = responseJson.optString("data");
                        if (0 == code) {
                            callback.onSuccess(code, info, data);
                        } else {
                            callback.onFailure(code, info);
                        }
                    } catch (AppException e) {
                        callback.onFailure(3, e.getMessage());
                    }
                } else {
                    // 3 means local error.
                    callback.onFailure(3, "response null!");
                }
            }
        }.execute();
    }

    /**
     * type 1 selects the ticket-list endpoint and any other value the rank-list endpoint; both
     * receive contestId, page and per-page. Example: type 2 with page 1 asks rank-list for the
     * first page. The result is handled as in getWawaList.
     */
    public static void getContestTickets(final int type, final String contestId, final int page, final int perPage,
                                         final ResponseCallback callback) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                String responseStr = null;
                Map<String, String> params = new HashMap<>(4);
                params.put("contestId", contestId);
                params.put("page", String.valueOf(page));
                params.put("per-page", String.valueOf(perPage));
                params.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
                try {
                    responseStr = VolleyHttp.postRequest((type == 1) ? contestTicketListUrl : contestRankListUrl, params);

                    DebugLog.logDebug(TAG, "Response string:" + responseStr);
                } catch (AppException e) {
                    handleApiError(e);
                    DebugLog.logDebug(TAG, "Exception code------->" + e.getCode());
                }
                return responseStr;
            }

            @Override
            protected void onPostExecute(String s) {
                if (s != null) {
                    try {
                        JSONObject responseJson = VolleyHttp.parseJsonObject(s);
                        int code = responseJson.optInt("code");
                        String info = responseJson.optString("info");
                        String data = responseJson.optString("data");
                        if (0 == code) {
                            callback.onSuccess(code, info, data);
                        } else {
                            callback.onFailure(code, info);
                        }
                    } catch (AppException e) {
                        callback.onFailure(3, e.getMessage());
                    }
                } else {
                    // 3 means local error.
                    callback.onFailure(3, "response null!");
                }
            }
        }.execute();
    }

    /**
     * Creates a contest ticket order, with the same flow and result shapes as createRechargeOrder.
     * A type equal to PAY_TYPE_ALIPAY uses the contest Alipay endpoint and returns "orderString".
     * Any other type uses the contest WeChat endpoint and returns the whole object as text.
     */
    public static void createContestTicketOrder(final int type, final String contestId, final ResponseCallback callback) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String responseStr = null;
                HashMap<String, String> paramMap = new HashMap<>();
                paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
                paramMap.put("contestId", contestId);
                try {
                    responseStr = VolleyHttp.postRequest((type == PAY_TYPE_ALIPAY) ? contestAlipayTicketUrl : contestWechatTicketUrl, paramMap);
                } catch (AppException e) {
                    handleApiError(e);
                }
                return responseStr;
            }

            @Override
            protected void onPostExecute(String s) {
                if (s == null) {
                    callback.onFailure(4, "get charge order fail");
                    return ;
                }

                try {
                    JSONObject responseJson = VolleyHttp.parseDataObject(s);
                    if (responseJson == null) {
                        callback.onFailure(4, "get charge order fail");
                        return ;
                    }

                    if (responseJson.optInt("code") != 0) {
                        callback.onFailure(responseJson.optInt("code"), "get charge order fail");
                        return ;
                    }

                    if (type == PAY_TYPE_ALIPAY) {
                        callback.onSuccess(0, "", responseJson.optString("orderString"));

                    } else {
                        callback.onSuccess(0, "", responseJson.toString());
                    }

                } catch (AppException e) {
                    callback.onFailure(e.getCode(), e.getMessage());
                }

            }
        }.execute();
    }

    /**
     * Request errors here are only logged; handleApiError is not called. So neither host probing
     * nor the login redirect happens for this request, and the caller sees code 3 with "response
     * null!".
     */
    public static void getContestRoomList(final String contestId, final ResponseCallback callback) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                String responseStr = null;
                Map<String, String> params = new HashMap<>(2);
                params.put("contestId", contestId);
                params.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
                try {
                    responseStr = VolleyHttp.postRequest(contestRoomListUrl, params);

                    DebugLog.logDebug(TAG, "Response string:" + responseStr);
                } catch (AppException e) {
                    DebugLog.logDebug(TAG, "Exception code------->" + e.getCode());
                }
                return responseStr;
            }

            @Override
            protected void onPostExecute(String s) {
                if (s != null) {
                    try {
                        JSONObject responseJson = VolleyHttp.parseJsonObject(s);
                        int code = responseJson.optInt("code");
                        String info = responseJson.optString("info");
                        String data = responseJson.optString("data");
                        if (0 == code) {
                            callback.onSuccess(code, info, data);
                        } else {
                            callback.onFailure(code, info);
                        }
                    } catch (AppException e) {
                        callback.onFailure(3, e.getMessage());
                    }
                } else {
                    // 3 means local error.
                    callback.onFailure(3, "response null!");
                }
            }
        }.execute();
    }

    /**
     * Fetches one room within a contest by contestId and roomId. As in getContestRoomList, request
     * errors skip handleApiError and become code 3.
     */
    public static void getContestRoomInfo(final String contestId, final String roomId, final ResponseCallback callback) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                String responseStr = null;
                Map<String, String> params = new HashMap<>(3);
                params.put("contestId", contestId);
                params.put("roomId", roomId);
                params.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
                try {
                    responseStr = VolleyHttp.postRequest(contestRoomInfoUrl, params);

                    DebugLog.logDebug(TAG, "Response string:" + responseStr);
                } catch (AppException e) {
                    DebugLog.logDebug(TAG, "Exception code------->" + e.getCode());
                }
                return responseStr;
            }

            @Override
            protected void onPostExecute(String s) {
                if (s != null) {
                    try {
                        JSONObject responseJson = VolleyHttp.parseJsonObject(s);
                        int code = responseJson.optInt("code");
                        String info = responseJson.optString("info");
                        String data = responseJson.optString("data");
                        if (0 == code) {
                            callback.onSuccess(code, info, data);
                        } else {
                            callback.onFailure(code, info);
                        }
                    } catch (AppException e) {
                        callback.onFailure(3, e.getMessage());
                    }
                } else {
                    // 3 means local error.
                    callback.onFailure(3, "response null!");
                }
            }
        }.execute();
    }

    /**
     * Fetches the current user's rank in a contest. As in getContestRoomList, request errors skip
     * handleApiError and become code 3.
     */
    public static void getContestUserRank(final String contestId, final ResponseCallback callback) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                String responseStr = null;
                Map<String, String> params = new HashMap<>(2);
                params.put("contestId", contestId);
                params.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
                try {
                    responseStr = VolleyHttp.postRequest(contestUserRankUrl, params);

                    DebugLog.logDebug(TAG, "Response string:" + responseStr);
                } catch (AppException e) {
                    DebugLog.logDebug(TAG, "Exception code------->" + e.getCode());
                }
                return responseStr;
            }

            @Override
            protected void onPostExecute(String s) {
                if (s != null) {
                    try {
                        JSONObject responseJson = VolleyHttp.parseJsonObject(s);
                        int code = responseJson.optInt("code");
                        String info = responseJson.optString("info");
                        String data = responseJson.optString("data");
                        if (0 == code) {
                            callback.onSuccess(code, info, data);
                        } else {
                            callback.onFailure(code, info);
                        }
                    } catch (AppException e) {
                        callback.onFailure(3, e.getMessage());
                    }
                } else {
                    // 3 means local error.
                    callback.onFailure(3, "response null!");
                }
            }
        }.execute();
    }

    /**
     * Blocking fetch of server-driven settings with no callback. On code 0 it reads three values
     * from "data": the pay address under "old_pay1", the "menu" array and the "show_describe"
     * text. It stores all three through SessionManager, with the menu saved as JSON text. Any
     * other code changes nothing.
     */
    public static void refreshPayUrls() {
        Map<String, String> paramMap = new HashMap<>(1);
        paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
        try {
            DebugLog.logDebug(TAG, "Param string" + payUrlConfigUrl + "------" + paramMap.keySet());
            String responseStr = VolleyHttp.postRequest(payUrlConfigUrl, paramMap);

            DebugLog.logDebug(TAG, "Response string:" + responseStr);
            JSONObject responseJson = VolleyHttp.parseJsonObject(responseStr);

            int code = responseJson.optInt("code");

            if (0 == code) {
                String payUrl = responseJson.optJSONObject("data").optString("old_pay1");
                JSONArray menu = responseJson.optJSONObject("data").optJSONArray("menu");
                String showDescribe = responseJson.optJSONObject("data").optString("show_describe");
                SessionManager.getInstance().savePayUrl(payUrl);
                SessionManager.getInstance().saveCustomMenus(menu.toString());
                SessionManager.getInstance().saveAppText(showDescribe);
                DebugLog.logDebug(TAG, "Fresh user pay url! Url------>" + payUrl);
            }

        } catch (AppException e) {
            DebugLog.logDebug(TAG, "Exception code------->" + e.getCode());
            if (handleApiError(e)) {
                // Do nothing at present.
            }
        }
    }

    /**
     * Reports device identifiers once per infoType. It returns at once when AppPrefs already marks
     * that type as reported. Otherwise it sends the identifiers in the background and sets the
     * mark only after a code 0 reply, so a failed report is tried again on the next call. There is
     * no callback; results are only logged.
     */
    public static void reportTelInfo(final int infoType) {

        if (AppPrefs.getInstance().isDeviceInfoReported(infoType)) {
            return ;
        }
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {

                Map<String, String> map = new HashMap<>(6);
                TelephonyManager tm = (TelephonyManager) AppContext.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                map.put("udid", ActivityNavigator.getUdid());
                // The telephony getters can throw SecurityException when the phone-state
                // permission is missing. The exception is logged, the map keeps only the entries
                // put before the throw, and the report is still sent with udid and the token.
                try {
                    // A null or empty identifier is sent as the empty string, so each key that is
                    // reached is present in the request.
                    map.put("imei", TextUtils.isEmpty(tm.getDeviceId()) ? "" : tm.getDeviceId());
                    map.put("imsi", TextUtils.isEmpty(tm.getSubscriberId()) ? "" : tm.getSubscriberId());
                    map.put("iccid", TextUtils.isEmpty(tm.getSimSerialNumber()) ? "" : tm.getSimSerialNumber());
                    map.put("operator", TextUtils.isEmpty(tm.getSimOperator()) ? "" : tm.getSimOperator());
                } catch (SecurityException e) {
                    DebugLog.logError("ReportTelInfo", e.getMessage());
                }
                map.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    // The session token is not written to the log.
                    if (TOKEN_PARAM.equals(entry.getKey())) {
                        continue;
                    }
                    DebugLog.logDebug("ReportTelInfo", entry.getKey() + ":" + entry.getValue());
                }
                try {
                    String result = VolleyHttp.postRequest(deviceReportUrl, map);

                    DebugLog.logDebug("ReportTelInfo", "Response string:" + result);
                    JSONObject responseJson = VolleyHttp.parseJsonObject(result);
                    if (responseJson.optInt("code") != 0) {
                        DebugLog.logError("ReportTelInfo", "failed");
                    } else {
                        AppPrefs.getInstance().markDeviceInfoReported(infoType);
                        DebugLog.logDebug("ReportTelInfo", "success");
                    }
                } catch (AppException e) {
                    handleApiError(e);
                    DebugLog.logError("ReportTelInfo", "Exception code------->" + e.getCode());
                }
                return null;
            }
        }.execute();
    }

    /**
     * Loads one page of player shows for a given goods_id, with the page sent as decimal text.
     * Parsing uses org.json as in getLotteryInfo, with the same codes 4 and 3 for an empty or
     * malformed body. Only "data" goes to onSuccess, with info left empty.
     */
    public static void getPlayershowData(final ResponseCallback callback, final int page, final String goods_id) {
        new AsyncTask<Void,Void,String>() {

            @Override
            protected String doInBackground(Void... params) {
                String response = null;
                HashMap<String,String>paramMap = new HashMap<>();
                paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
                paramMap.put("page", page + "");
                paramMap.put("goods_id", goods_id);
                try{
                    response = VolleyHttp.postRequest(playershowIndexUrl,paramMap);
                } catch (AppException e) {
                    handleApiError(e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(String s) {
                if(TextUtils.isEmpty(s)) {
                    callback.onFailure(4, "getPlayershowData fail");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    if(code==0){
                        String data = jsonObject.optString("data");
                        callback.onSuccess(0, "", data);
                        DebugLog.logError(TAG,s);
                    }else{
                        callback.onFailure(code,jsonObject.optString("info"));
                    }
                } catch (JSONException e) {
                    callback.onFailure(3, "JsonError");
                }
            }
        }.execute();
    }

    //刷新获取晒单
    public static void getPlayershowPage(final ResponseCallback callback, final int page) {
        // Same request and handling as getPlayershowData but without the goods_id parameter. It
        // also reuses that method's failure text for an empty body.
        new AsyncTask<Void,Void,String>() {

            @Override
            protected String doInBackground(Void... params) {
                String response = null;
                HashMap<String,String>paramMap = new HashMap<>();
                paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
                paramMap.put("page", page + "");
                try{
                    response = VolleyHttp.postRequest(playershowIndexUrl,paramMap);
                } catch (AppException e) {
                    handleApiError(e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(String s) {
                if(TextUtils.isEmpty(s)){
                    callback.onFailure(4,"getPlayershowData fail");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    if(code==0){
                        String data = jsonObject.optString("data");
                        callback.onSuccess(0, "", data);
                        DebugLog.logError(TAG,s);
                    }else{
                        callback.onFailure(code,jsonObject.optString("info"));
                    }
                } catch (JSONException e) {
                    callback.onFailure(3, "JsonError");
                }
            }
        }.execute();
    }

    /**
     * Sends a praise for show_id. Handling matches getPlayershowData: code 4 for an empty body, 3
     * for malformed JSON, and "data" on success.
     */
    public static void praisePlayershow(final String show_id, final ResponseCallback callback) {
        new AsyncTask<Void,Void,String>(){

            @Override
            protected String doInBackground(Void... params) {
                String response = null;
                HashMap<String,String>paramMap = new HashMap<>();
                paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
                paramMap.put("show_id",show_id);
                try{
                    response = VolleyHttp.postRequest(playershowPraiseUrl,paramMap);
                } catch (AppException e) {
                    handleApiError(e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(String s) {
                if(TextUtils.isEmpty(s)){
                    callback.onFailure(4,"toPraisePlayershow fail");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    if(code==0){
                        String data = jsonObject.optString("data");
                        callback.onSuccess(0, "", data);
                        DebugLog.logError(TAG,s);
                    }else{
                        callback.onFailure(code,jsonObject.optString("info"));
                    }
                } catch (JSONException e) {
                    callback.onFailure(3, "JsonError");
                }
            }
        }.execute();
    }

    /**
     * Posts comment content for show_id, together with uid and the session token. Handling matches
     * getPlayershowData.
     */
    public static void commentPlayershow(final String show_id, final String uid, final String content, final ResponseCallback callback) {
        new AsyncTask<Void,Void,String>(){

            @Override
            protected String doInBackground(Void... params) {
                String response = null;
                HashMap<String,String>paramMap = new HashMap<>();
                paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
                paramMap.put("show_id",show_id);
                paramMap.put("content",content);
                paramMap.put("uid",uid);
                try{
                    response = VolleyHttp.postRequest(playershowCommentUrl,paramMap);
                } catch (AppException e) {
                    handleApiError(e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(String s) {
                if(TextUtils.isEmpty(s)){
                    callback.onFailure(4,"toPlayershowComment fail");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    if(code==0){
                        String data = jsonObject.optString("data");
                        callback.onSuccess(0, "", data);
                        DebugLog.logError(TAG,s);
                    }else{
                        callback.onFailure(code,jsonObject.optString("info"));
                    }
                } catch (JSONException e) {
                    callback.onFailure(3, "JsonError");
                }
            }
        }.execute();
    }

    /**
     * Submits a new player show with the given content and the token. Handling matches
     * getPlayershowData.
     */
    public static void submitPlayershow(final String content, final ResponseCallback callback) {
        new AsyncTask<Void,Void,String>(){

            @Override
            protected String doInBackground(Void... params) {
                String response = null;
                HashMap<String,String>paramMap = new HashMap<>();
                paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
                paramMap.put("content",content);
                try{
                    response = VolleyHttp.postRequest(playershowSubmitUrl,paramMap);
                } catch (AppException e) {
                    handleApiError(e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(String s) {
                if(TextUtils.isEmpty(s)){
                    callback.onFailure(4,"submitPlayershow fail");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    if(code==0){
                        String data = jsonObject.optString("data");
                        callback.onSuccess(0, "", data);
                        DebugLog.logError(TAG,s);
                    }else{
                        callback.onFailure(code,jsonObject.optString("info"));
                    }
                } catch (JSONException e) {
                    callback.onFailure(3, "JsonError");
                }
            }
        }.execute();
    }

    /**
     * Blocking. Like getGoodsList, it passes the server code to onSuccess without checking it, so
     * the callback must inspect the code itself. onFailure is reached only through an AppException
     * that handleApiError did not take over.
     */
    public static void getCategoryIndex(ResponseCallback callback) {
        Map<String, String> paramMap = new HashMap<>(1);
        paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
        try {
            String responseStr = VolleyHttp.postRequest(categoryIndexUrl, paramMap);
            DebugLog.logDebug(TAG, "Response string:" + responseStr);
            JSONObject responseJson = VolleyHttp.parseJsonObject(responseStr);
            int code = responseJson.optInt("code");
            String info = responseJson.optString("info");
            String data = responseJson.optString("data");
            callback.onSuccess(code, info, data);
        } catch (AppException e) {
            DebugLog.logDebug(TAG, "Exception code------->" + e.getCode());
            if (!handleApiError(e)) {
                callback.onFailure(e.getCode(),
                        AppContext.getInstance().getResources().getString(R.string.network_exception));
            }
        }
    }

    /**
     * cateId is sent as decimal text under "cid" (12 becomes "12") to the v2 goods endpoint.
     * Handling is the same as getCategoryIndex.
     */
    public static void getCategoryGoods(ResponseCallback callback, int cateId) {
        Map<String, String> paramMap = new HashMap<>(1);
        paramMap.put(TOKEN_PARAM, SessionManager.getInstance().getToken());
        paramMap.put("cid", cateId + "");
        try {
            String responseStr = VolleyHttp.postRequest(categoryGoodsUrl, paramMap);
            DebugLog.logDebug(TAG, "Response string:" + categoryGoodsUrl + "__" + responseStr);
            JSONObject responseJson = VolleyHttp.parseJsonObject(responseStr);
            int code = responseJson.optInt("code");
            String info = responseJson.optString("info");
            String data = responseJson.optString("data");
            callback.onSuccess(code, info, data);
        } catch (AppException e) {
            DebugLog.logDebug(TAG, "Exception code------->" + e.getCode());
            if (!handleApiError(e)) {
                callback.onFailure(e.getCode(),
                        AppContext.getInstance().getResources().getString(R.string.network_exception));
            }
        }
    }

    /**
     * Checks the host last saved as usable by fetching its "/ad.json" in the background. Only
     * whether the request succeeds matters; the content is ignored. On success that host becomes
     * AppConfig.apiBaseUrl, every endpoint is rebuilt and onSuccess receives the host. A
     * network-type failure on a connected device starts fetchHostList with probing and returns the
     * empty string. Any other failure returns null, which gives code 3.
     */
    public static void checkHostDomain(final ResponseCallback callback) {
        // Read on the calling thread before the task starts, so a host saved while the task runs
        // is not seen.
        final String hostUrl= AppPrefs.getInstance().getCanUseHost();
        DebugLog.logError(TAG, "hostjson==" + hostUrl);
        new AsyncTask<Void,Void,String>(){

            @Override
            protected String doInBackground(Void... params) {
                String responseStr = null;
                try {
                    VolleyHttp.getRequest(hostUrl + "/ad.json", null);
                    responseStr=hostUrl;
                } catch (AppException e) {
                    DebugLog.logError(TAG, "checkOneUrl2==");
                    if (NetworkUtil.isNetworkConnected() && e.getType() == AppException.TYPE_NETWORK) {
                        fetchHostList(callback,true);
                        responseStr="";
                        return responseStr;
                    }
                }
                return responseStr;
            }

            @Override
            protected void onPostExecute(String s) {
                if(s!=null) {
                    // The empty string marks that fetchHostList has taken over and will answer the
                    // callback through checkHostList, so nothing is reported here.
                    if(!TextUtils.isEmpty(s)){
                        AppConfig.apiBaseUrl = s;
                        refreshUrls();
                        callback.onSuccess(0, "", s);
                    }
                }else {
                    callback.onFailure(3, "response null!");
                }
            }
        }.execute();
    }

    /**
     * Fetches theme image data with a parameterless GET. It keeps only the "data" member, stores
     * it in AppPrefs as the app theme and passes it to onSuccess. When the request fails,
     * responseStr stays null and a non-null callback receives code 3.
     */
    public static void getSourceImage(final ResponseCallback callback) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... strings) {
                String responseStr = null;

                try {
                    responseStr = VolleyHttp.getRequest(sourceImgUrl,null);
                    responseStr = VolleyHttp.parseJsonObject(responseStr).optString("data");
                } catch (AppException e) {
                    e.getMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return responseStr;
            }

            @Override
            protected void onPostExecute(String s) {
                if(s!=null) {
                    DebugLog.logError(TAG, "responseString=" + s);
                    AppPrefs.getInstance().setAppTheme(s);
                    callback.onSuccess(0,"",s);
                }else {
                    if(callback!=null){
                        callback.onFailure(3, "response null!");
                    }
                }
            }
        }.execute();
    }

    /**
     * Downloads the host list from the fixed hostListUrl and stores the body in AppPrefs. With
     * ischeckHostList true, it then runs checkHostList to pick a working host from that list. If
     * the download fails but a list was saved earlier, checkHostList runs on the saved list
     * directly from the worker thread. A null callback is skipped on the failure path.
     */
    public static void fetchHostList(final ResponseCallback callback,final boolean ischeckHostList) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... urls) {
                String responseStr = null;

                try {
                    responseStr = VolleyHttp.getRequest(hostListUrl, null);
                    DebugLog.logError(TAG, "getAllHostresponseString==" + responseStr);
                } catch (AppException e) {
                    // The saved host list is tried; with none saved, checkHostList would fetch again.
                    if(ischeckHostList && !TextUtils.isEmpty(AppPrefs.getInstance().getHostAll())){
                        checkHostList(callback);
                    }
                    e.getMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return responseStr;
            }

            @Override
            protected void onPostExecute(String s) {
                if(s!=null) {
                    // The body is stored as received; checkHostList decrypts it each time it is
                    // used.
                    AppPrefs.getInstance().setHostAll(s);
                    if(ischeckHostList){
                        checkHostList(callback);
                    }
                }else {
                    if(callback!=null){
                        callback.onFailure(3, "response null!");
                    }
                }
            }
        }.execute();
    }

    /**
     * Chooses a reachable API host. With no saved list, it fetches one and returns, because
     * fetchHostList calls back into this method after storing the list. Otherwise it decrypts the
     * saved list, splits it into candidate base URLs and, in a background task, requests each
     * one's "/ad.json" in order. The first host that answers is saved as usable, becomes
     * AppConfig.apiBaseUrl, and refreshUrls rebuilds every endpoint. The callback may be null, as
     * when handleApiError calls this.
     */
    public static void checkHostList(final ResponseCallback callback) {
        String jsonstrAll = AppPrefs.getInstance().getHostAll();
        if(TextUtils.isEmpty(jsonstrAll)){
            fetchHostList(callback,true);
        }else{
            String decryptstr = null;
            try {
                // A decryption failure, or an empty decrypted text, ends here with code 3 and no
                // network probing.
                decryptstr = ActivityNavigator.decrypt(jsonstrAll,"YOUR_HOST_LIST_KEY");
            } catch (Exception e) {
                if(callback!=null){
                    callback.onFailure(3, "response null!");
                }
                e.printStackTrace();
                return;
            }
            if(TextUtils.isEmpty(decryptstr)){
                if(callback!=null){
                    callback.onFailure(3, "response null!");
                }
                return;
            }
            // The separator is escaped because split takes a regular expression, and a bare |
            // would split between every character. Example: the text A|B|C yields three
            // candidates, tried in the order A, B, C.
            final List<String> hostList = Arrays.asList(decryptstr.split("\\|"));
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... voids) {
                    String responseStr = null;
                    for (String hostItem : hostList) {
                        DebugLog.logError(TAG, "checkHost1111==" + hostItem);

                        try {
                            VolleyHttp.getRequest(hostItem + "/ad.json", null);

                            responseStr=hostItem;
                            return responseStr;
                        } catch (AppException e) {
                            // A network-type failure on a connected device means this host is
                            // down, so the next one is tried. Any other failure, or a lost
                            // connection, stops the scan and leaves the result null.
                            if (NetworkUtil.isNetworkConnected() && e.getType() == AppException.TYPE_NETWORK) {
                                continue;
                            }
                            break;
                        }
                    }

                    return responseStr;
                }

                @Override
                protected void onPostExecute(String s) {
                    if(s!=null) {
                        // Saving the host lets checkHostDomain test it first next time, before the
                        // whole list is probed.
                        AppPrefs.getInstance().setCanUseHost(s);
                        DebugLog.logError(TAG, "checkHostresponseString==" + s);
                        // apiBaseUrl must be set before refreshUrls, which reads it to rebuild
                        // apiV1, apiV2 and every endpoint.
                        AppConfig.apiBaseUrl = s;
                        refreshUrls();
                        if(callback!=null){
                            callback.onSuccess(0,"",s);
                        }
                    }else {
                        DebugLog.logError(TAG,"responseStringerror==");
                        if(callback!=null){
                            callback.onFailure(3, "response null!");
                        }
                    }
                }
            }.execute();
        }
    }

}
