/*
 * Builds a Tencent SDK instance for an activity, using the fixed app id string shown.
 */
package com.pridatra.catchtoy.helper;

import android.app.Activity;

import com.tencent.tauth.Tencent;

/**
 * description qq api
 */

public class TencentHelper {

    public static Tencent createTencent(Activity activity){
        return Tencent.createInstance("YOUR_QQ_APP_ID", activity);
    }
}
