/*
 * Starts an Alipay payment on a new background thread and hands the result map back through a
 * caller-supplied Handler, as a message whose what is PAY_RESULT_WHAT.
 */
package com.pridatra.catchtoy.d.pay;

import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.util.DebugLog;

import java.util.Map;

public class AlipayHelper {

    private static final String TAG = "AlipayHelper";

    /**
     * 支付宝支付结果
     */
    public static final int PAY_RESULT_WHAT = 1;

    public static void pay(final BaseActivity activity, final String payInfo, final Handler handler) {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(payInfo, true);
                DebugLog.logDebug(TAG, "Payment-result------>" + result);
                // The Handler's Looper decides which thread handles the result; msg.obj carries
                // the Map returned by payV2.
                Message msg = new Message();
                msg.what = PAY_RESULT_WHAT;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(r);
        payThread.start();
    }

}
