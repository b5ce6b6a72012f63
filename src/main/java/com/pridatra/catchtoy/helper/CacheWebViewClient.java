/*
 * A WebViewClient that sends page navigation and resource requests through a shared cache
 * interceptor and reports page start, finish and error to a WebPageListener. startTime is set when
 * a page starts and is read when it finishes or fails, so the logged elapsed milliseconds belong
 * to the most recent start. The listener is required, because every callback calls it without a
 * null check.
 */
package com.pridatra.catchtoy.helper;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridatra.catchtoy.util.DebugLog;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

/**
 * description 增加网页缓存
 */
public class CacheWebViewClient extends WebViewClient {
    private static final String TAG = CacheWebViewClient.class.getSimpleName();
    private WebPageListener listener;
    /**
     * Wall-clock time of the last onPageStarted, used only for the elapsed times that are logged.
     */
    private long startTime;

    public CacheWebViewClient(WebPageListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells the WebView not to load the URL itself. The interceptor performs
        // the load, so cached responses can serve the navigation.
        WebViewCacheInterceptorInst.getInstance().loadUrl(view, url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        listener.onLoadStart(url);
        startTime = System.currentTimeMillis();
        DebugLog.logInfo(TAG, "Start load---->" + url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        DebugLog.logInfo(TAG, "Load page---->" + url + "--->" + (System.currentTimeMillis() - startTime) + "ms");
        // A page whose URL starts with "data:" is reported as an error with code 0 first.
        // onLoadFinish is still called straight after, so listeners see both calls in that order.
        if (url.startsWith("data:")) {
            listener.onLoadError(0, "fatal error");
        }
        listener.onLoadFinish(url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        DebugLog.logInfo(TAG, "Fail page---->" + failingUrl + "--->" + (System.currentTimeMillis() - startTime) + "ms");
        listener.onLoadError(errorCode, description);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        WebViewCacheInterceptorInst.getInstance().loadUrl(view, request.getUrl().toString());
        return true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The interceptor's response is served for this request. Under the WebView contract a null
        // return lets the WebView fetch the resource normally. The String overload below covers
        // the same role for callers using the URL-only form.
        return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
    }

    public interface WebPageListener {
        void onLoadStart(String url);

        void onLoadError(int errorCode, String description);

        void onLoadFinish(String url);
    }
}
