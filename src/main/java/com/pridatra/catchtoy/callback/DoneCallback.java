package com.pridatra.catchtoy.callback;

/**
 * The one method applies a theme when it is called.
 */
public interface DoneCallback {
    void applyTheme();
}
