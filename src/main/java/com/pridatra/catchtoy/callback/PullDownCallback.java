package com.pridatra.catchtoy.callback;

/**
 * Told when a list has been pulled down at its top.
 */
public interface PullDownCallback {
    /**
     * Carries no arguments; the receiver decides what to reload.
     */
    void onPulledDownAtTop();
}
