package com.pridatra.catchtoy.util;

import android.content.Context;

/**
 * Small shared helpers.
 */
public class CommonUtil {

    /**
     * Double-press interval (back to exit).
     */
    public static final long INTERVAL_MS = 2000;

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * True when more than INTERVAL_MS has passed since lastTime (ms).
     */
    public static boolean isIntervalPassed(long lastTime) {
        // The test is strictly greater: exactly 2000 ms after lastTime still counts as inside the
        // interval. A lastTime of 0 always passes.
        return System.currentTimeMillis() - lastTime > INTERVAL_MS;
    }
}
