package com.pridatra.catchtoy;

import android.app.Application;
import android.content.Context;

import com.pridatra.catchtoy.callback.ForegroundTracker;
import com.pridatra.catchtoy.helper.NotificationHelper;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

/**
 * The application: a process-wide context for the helpers, the push message handler, and the
 * notification shown when the app goes to the background.
 */
public class AppContext extends Application {

    private static AppContext instance;
    private ForegroundTracker.ForegroundListener foregroundListener;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance() returns null until this assignment runs, so helpers must not call it
        // before onCreate.
        instance = this;
        // Each pushed message is shown by our own notification layout.
        PushAgent.getInstance(this).setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                NotificationHelper.getInstance(getApplicationContext()).showNotification(NotificationHelper.TYPE_PUSH, msg);
            }
        });
    }

    /**
     * Starts tracking foreground/background; going to the background posts the app notification.
     * Must run on the main thread (the tracker's handler is made here). Later calls do nothing.
     */
    public void registerForegroundCallback() {
        // A second listener would post the background notification twice for one move to the
        // background.
        if (foregroundListener != null) {
            return;
        }
        foregroundListener = new ForegroundTracker.ForegroundListener() {
            @Override
            public void onBecameForeground() {
            }

            @Override
            public void onBecameBackground() {
                NotificationHelper.getInstance(getApplicationContext()).showNotification(NotificationHelper.TYPE_APP, null);
            }
        };
        ForegroundTracker.init(this).addListener(foregroundListener);
    }
}
