// Stand-in for the QQ open SDK's Tencent class: login starts QQ's authorization activity
// (package com.tencent.mobileqq) for a result; onActivityResultData reads the JSON that QQ
// returns in the KEY_RESPONSE extra (openid, access_token, expires_in) and hands it to the
// listener. The token and openid set on it are kept in its QQToken.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    public static final int REQUEST_LOGIN = 11101;
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String QQ_AUTH_ACTIVITY = "com.tencent.open.agent.AgentActivity";
    public static final String KEY_RESPONSE = "key_response";
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MSG = "key_error_msg";

    // The listener of the last login, used when a result comes back without one.
    private static IUiListener loginListener;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        loginListener = listener;
        Intent intent = new Intent();
        intent.setClassName(QQ_PACKAGE, QQ_AUTH_ACTIVITY);
        intent.putExtra("key_action", "action_login");
        intent.putExtra("client_id", token.getAppId());
        intent.putExtra("scope", scope);
        try {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-1, "QQ is not installed", e.getMessage()));
            return -1;
        }
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) return false;
        if (listener == null) listener = loginListener;
        if (listener == null) return false;
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        int errorCode = data == null ? -1 : data.getIntExtra(KEY_ERROR_CODE, 0);
        String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
        if (errorCode != 0 || response == null) {
            listener.onError(new UiError(errorCode, data == null ? "no result from QQ" : data.getStringExtra(KEY_ERROR_MSG), null));
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "unreadable result from QQ", e.getMessage()));
        }
        return true;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }
}
