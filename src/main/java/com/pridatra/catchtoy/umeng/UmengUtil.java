package com.pridatra.catchtoy.umeng;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pridatra.catchtoy.AppContext;
import com.umeng.analytics.MobclickAgent;

/**
 * Umeng analytics: events and payments.
 */
public class UmengUtil {

    public static void trackEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * A paid WeChat order; extData is the order's extra data sent with the pay request.
     */
    public static void recordWxPay(String extData) {
        // Event "wx_pay", with extData as its label.
        MobclickAgent.onEvent(AppContext.getInstance(), "wx_pay", extData);
    }

    /**
     * A paid Alipay order; result is the "result" string Alipay answers with.
     */
    public static void recordAlipayPayment(String result) {
        MobclickAgent.onEvent(AppContext.getInstance(), "alipay", result);
    }

    /**
     * The distribution channel: the manifest's UMENG_CHANNEL meta-data, "" when absent.
     */
    public static String getChannel() {
        Context context = AppContext.getInstance();
        try {
            // Without GET_META_DATA, metaData would stay null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // A channel the manifest gives as a number is not a string, so it reads as ""
                // here.
                return info.metaData.getString("UMENG_CHANNEL", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }
}
