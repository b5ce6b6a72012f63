// Stand-in for the Umeng push SDK's PushAgent: holds the app's message handler; the push channel
// (a test, or whatever receives pushes) hands each message to deliver(), which passes it to the
// handler's dealWithNotificationMessage on the main looper.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

public class PushAgent {

    private static PushAgent instance;

    private final Context context;
    private UmengMessageHandler messageHandler;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent(context.getApplicationContext());
        return instance;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void deliver(final UMessage msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (messageHandler != null) messageHandler.dealWithNotificationMessage(context, msg);
            }
        });
    }
}
