// Stand-in for the Umeng share SDK's UMShareAPI. The stand-in ShareAction starts no activity and
// reports its results itself, so there is no activity result for onActivityResult to deliver.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    /**
     * Empty, unlike Umeng's, which passes the result on to the share listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
