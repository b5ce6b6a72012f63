// Stand-in for the Umeng push SDK's UmengMessageHandler: the app's handler for pushed messages,
// registered with PushAgent.setMessageHandler; the app overrides dealWithNotificationMessage to
// show each message itself (this stand-in shows nothing of its own).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void dealWithNotificationMessage(Context context, UMessage msg) {
    }
}
