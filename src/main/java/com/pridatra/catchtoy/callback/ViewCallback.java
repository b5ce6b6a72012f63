/*
 * Callback that pairs a view click with an action that takes no arguments.
 */
package com.pridatra.catchtoy.callback;

import android.view.View;

public interface ViewCallback {
    void onClick(View view);
    void onAction();
}
