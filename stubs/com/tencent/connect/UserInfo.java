// Stand-in for the QQ open SDK's UserInfo: getUserInfo answers, on the main looper, with a QQ
// profile made from the openid and token of the QQToken it was given (nickname and avatar URLs
// derived from the openid), or an error when the token has no openid or access token.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || token.getAccessToken() == null || token.getOpenId() == null) {
                    listener.onError(new UiError(100030, "access token or openid missing", null));
                    return;
                }
                String openId = token.getOpenId();
                String avatar = "http://thirdqq.qlogo.cn/qqapp/" + token.getAppId() + "/" + openId;
                JSONObject profile = new JSONObject();
                try {
                    profile.put("ret", 0);
                    profile.put("msg", "");
                    profile.put("nickname", "QQ" + openId.substring(Math.max(0, openId.length() - 6)));
                    profile.put("figureurl_qq_1", avatar + "/40");
                    profile.put("figureurl_qq_2", avatar + "/100");
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage(), null));
                    return;
                }
                listener.onComplete(profile);
            }
        });
    }
}
