package com.pridatra.catchtoy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of the web page screen (R.id.container in activity_web); WebActivity calls the
 * WebView methods on it directly and hands it to the cache interceptor as a WebView.
 */
public class WebContainer extends WebView {

    /**
     * This adds nothing to WebView. The constructors only let activity_web inflate it with its
     * attributes.
     */
    public WebContainer(Context context) {
        super(context);
    }

    public WebContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
