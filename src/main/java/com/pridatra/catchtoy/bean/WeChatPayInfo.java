/*
 * Holds a WeChat pay order that Gson fills from the server's JSON; the class offers only getters,
 * so its fields are set only through that deserialization.
 */
package com.pridatra.catchtoy.bean;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat pay order as the server signs it, copied field by field into the SDK's PayReq.
 */
public class WeChatPayInfo {

    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * The JSON key "package" is a Java keyword, so the field takes another name and this
     * annotation maps the key onto it; without it the value stays null.
     */
    @SerializedName("package")
    private String packageX;
    private String noncestr;
    private long timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
