/*
 * Wraps a Snackbar in a chainable builder. make creates the Snackbar, each setter restyles its
 * root layout or message text and returns the same helper, and show displays it.
 */
package com.pridatra.catchtoy.widget;

import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.pridatra.catchtoy.R;

/**
 * Description:自定义snackbar
 */

public class SnackbarHelper {
    private Snackbar snackbar;
    private Snackbar.SnackbarLayout snackbarLayout;

    private SnackbarHelper(View view, int resId, int duration) {
        snackbar = Snackbar.make(view, resId, duration);
        // The Snackbar's root view is cast to SnackbarLayout once and kept, so every setter works
        // on the same layout.
        snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
    }

    public static SnackbarHelper make(View view, int resid, int duration) {
        return new SnackbarHelper(view, resid, duration);
    }

    public SnackbarHelper setBackgroundRes(int resid) {
        snackbarLayout.setBackgroundResource(resid);
        return this;
    }


    public SnackbarHelper setAlpha(float alpha) {
        snackbarLayout.setAlpha(alpha);
        return this;
    }

    /**
     * Takes a colour resource id, not a colour value, and resolves it against the layout's context
     * before applying it to the message view.
     */
    public SnackbarHelper setTextColorRes(int color) {
        ((TextView) snackbarLayout.findViewById(R.id.snackbar_text)).setTextColor(ContextCompat.getColor(snackbarLayout.getContext(), color));
        return this;
    }

    public void show() {
        snackbar.show();
    }
}
