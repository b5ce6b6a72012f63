package com.pridatra.catchtoy.helper;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * description WeChat api
 */
public class WxApiHelper {

    /**
     * The api for the app's own WeChat app id.
     */
    public static IWXAPI getWxApi(Context context) {
        return getWxApiWithAppId(context, AppPrefs.getWxAppId());
    }

    /**
     * The api for the given WeChat app id (a pay order may name its own), registered with WeChat.
     */
    public static IWXAPI getWxApiWithAppId(Context context, String appId) {
        // true asks the SDK to check the signature of the installed WeChat app.
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        // The app id is registered again on every call, before the api is handed out.
        api.registerApp(appId);
        return api;
    }
}
