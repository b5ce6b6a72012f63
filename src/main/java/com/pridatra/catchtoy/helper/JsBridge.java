/*
 * Exposes callAndroid to page JavaScript and forwards each call as an in-process local broadcast.
 * The broadcast has the ACTION_MESSAGE_FROM_WEB action with the event type and message as extras,
 * so Android code registered for that action receives web events.
 */
package com.pridatra.catchtoy.helper;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.JavascriptInterface;

import com.pridatra.catchtoy.AppContext;

/**
 * description js交互
 */
public class JsBridge {

    // action
    public static final String ACTION_MESSAGE_FROM_WEB = "com.pridatra.catchtoy.from.web";
    // 值
    public static final String EXTRA_MESSAGE = "message";
    // 事件
    public static final String EXTRA_TYPE = "type";

    /**
     * 将网页消息以本地广播转发
     */
    @JavascriptInterface
    public void callAndroid(int type, String message) {
        // The broadcast goes through LocalBroadcastManager, so only receivers registered in this
        // app's process get it.
        Intent intent = new Intent();
        intent.setAction(ACTION_MESSAGE_FROM_WEB);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_MESSAGE, message);
        LocalBroadcastManager.getInstance(AppContext.getInstance()).sendBroadcast(intent);
    }
}
