package com.pridatra.catchtoy.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.pridatra.catchtoy.AppContext;
import com.pridatra.catchtoy.R;

/**
 * Reports connectivity by scanning each network the system lists and returning true on the first
 * CONNECTED one. checkNetworkOrToast runs the same check, shows a short network_exception toast
 * when offline, and returns the result.
 */
public class NetworkUtil {

    /**
     * 检测网络是否连接
     *
     * @return true:网络可用;false:网络不可以使用;
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null service or a null network list falls through to false.
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    // Only CONNECTED counts; CONNECTING or any other state is treated as offline.
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 检测网络是否连接
     *
     * @return true:网络可用;false:网络不可以使用;
     */
    public static boolean checkNetworkOrToast() {
        // 网络连接状态
        boolean isConnected = isNetworkConnected();
        if (!isConnected) {
            // Uses the application context, so the toast can be shown without an activity.
            Toast.makeText(AppContext.getInstance(), AppContext.getInstance().getResources().getString
                    (R.string.network_exception), Toast.LENGTH_SHORT).show();
        }
        return isConnected;
    }
}
