/*
 * Server reply callback: onSuccess carries a payload string, and onFailure does not.
 */
package com.pridatra.catchtoy.callback;

/**
 * 服务器返回结果回调接口
 */
public interface ResponseCallback {
    void onSuccess(int code, String msg, String obj);
    void onFailure(int code, String msg);
}
