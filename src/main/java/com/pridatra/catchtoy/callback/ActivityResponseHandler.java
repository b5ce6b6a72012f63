/*
 * Abstract server-reply handler with the same onSuccess and onFailure shape as ResponseCallback.
 * It holds the activity through a WeakReference, so subclasses must expect get() to return null
 * once the activity has been collected.
 */
package com.pridatra.catchtoy.callback;

import com.pridatra.catchtoy.base.BaseActivity;

import java.lang.ref.WeakReference;

/**
 * 持有 Activity 弱引用的网络响应回调
 */
public abstract class ActivityResponseHandler {
    protected final WeakReference<BaseActivity> activityRef;

    public ActivityResponseHandler(BaseActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public abstract void onSuccess(int code, String msg, String obj);

    public abstract void onFailure(int code, String msg);

    public WeakReference<BaseActivity> getActivityRef() {
        return activityRef;
    }
}
