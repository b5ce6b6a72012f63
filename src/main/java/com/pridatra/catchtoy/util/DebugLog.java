package com.pridatra.catchtoy.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Prints logcat output only when the app is debuggable. initDebugFlag must run once with a Context
 * first; until then isDebug is false and every log call stays silent.
 */
public class DebugLog {
    /**
     * Boxed so that null means not yet set; only the first initDebugFlag call assigns it.
     */
    private static Boolean debuggable = null;

    public static boolean isDebug() {
        return debuggable != null && debuggable;
    }

    public static void initDebugFlag(Context context) {
        if (null == debuggable) {
            // A missing ApplicationInfo counts as not debuggable.
            debuggable = context.getApplicationInfo() != null && ((context.getApplicationInfo().flags & ApplicationInfo
                    .FLAG_DEBUGGABLE) != 0);
        }
    }

    public static void logDebug(String tag, String info) {
        if (isDebug()) {
            Log.d(tag, info);
        }
    }

    public static void logError(String tag, String info) {
        if (isDebug()) {
            Log.e(tag, info);
        }
    }

    public static void logInfo(String tag, String info) {
        if (isDebug()) {
            Log.i(tag, info);
        }
    }
}
