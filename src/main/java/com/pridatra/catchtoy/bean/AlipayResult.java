/*
 * Maps a JSON payment response onto Java fields through Gson @SerializedName keys: an outer object
 * holding the nested trade response plus sign and sign_type, and a static inner class for the
 * trade details. Every value, the amount included, is kept as a String, so any number parsing is
 * left to callers.
 */
package com.pridatra.catchtoy.bean;

import com.google.gson.annotations.SerializedName;

public class AlipayResult {

    @SerializedName("alipay_trade_app_pay_response")
    public AlipayTradeAppPayResponseBean alipayTradeAppPayResponse;
    @SerializedName("sign")
    public String sign;
    @SerializedName("sign_type")
    public String signType;


    public static class AlipayTradeAppPayResponseBean {

        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String msg;
        @SerializedName("app_id")
        public String appId;
        @SerializedName("auth_app_id")
        public String authAppId;
        @SerializedName("charset")
        public String charset;
        @SerializedName("timestamp")
        public String timestamp;
        @SerializedName("total_amount")
        public String totalAmount;
        @SerializedName("trade_no")
        public String tradeNo;
        @SerializedName("seller_id")
        public String sellerId;
        @SerializedName("out_trade_no")
        public String outTradeNo;

    }
}
