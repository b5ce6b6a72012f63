// Stand-in for cachewebviewlib's WebViewCacheInterceptorInst (a WebView resource cache): a
// pass-through that caches nothing. loadUrl loads the page in the WebView, interceptRequest
// returns null so the WebView fetches every resource itself, clearCache has nothing to clear.
package ren.yale.android.cachewebviewlib;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public class WebViewCacheInterceptorInst {

    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }

    /**
     * Always null, unlike the library, which can answer from its cache.
     */
    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        return null;
    }

    public WebResourceResponse interceptRequest(String url) {
        return null;
    }

    public void clearCache() {
    }
}
