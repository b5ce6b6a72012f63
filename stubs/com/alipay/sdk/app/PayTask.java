// Stand-in for the Alipay SDK's PayTask. No Alipay app takes the order, so payV2 answers as a
// user who leaves without paying: resultStatus "6001" (cancelled, unpaid). Only a test's own
// call to setNextResult changes the answer, for the next payment only; a "9000" (paid) answer
// carries the order's out_trade_no and total_amount from its biz_content in "result".
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus of the next payV2 call (e.g. "9000" for paid). */
    public static synchronized void setNextResult(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    /**
     * showLoading is ignored here; the SDK's payV2 shows a loading view when it is true.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status;
        synchronized (PayTask.class) {
            status = nextResultStatus != null ? nextResultStatus : "6001";
            nextResultStatus = null;
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", status);
        result.put("result", "9000".equals(status) ? paidResult(orderInfo) : "");
        result.put("memo", memo(status));
        return result;
    }

    private static String paidResult(String orderInfo) {
        JSONObject response = new JSONObject();
        try {
            response.put("code", "10000");
            response.put("msg", "Success");
            for (String pair : orderInfo.split("&")) {
                if (pair.startsWith("biz_content=")) {
                    JSONObject biz = new JSONObject(URLDecoder.decode(pair.substring(12), "UTF-8"));
                    response.put("out_trade_no", biz.optString("out_trade_no"));
                    response.put("total_amount", biz.optString("total_amount"));
                }
            }
            return new JSONObject().put("alipay_trade_app_pay_response", response).toString();
        } catch (Exception e) {
            return "{\"alipay_trade_app_pay_response\":" + response + "}";
        }
    }

    private static String memo(String status) {
        switch (status) {
            case "9000": return "";
            case "8000": return "正在处理中";
            case "4000": return "订单支付失败";
            case "6001": return "用户中途取消";
            case "6002": return "网络连接出错";
            default: return "支付结果未知";
        }
    }
}
