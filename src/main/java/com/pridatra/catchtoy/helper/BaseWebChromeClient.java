package com.pridatra.catchtoy.helper;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * description 基础WebChromeClient
 */
public class BaseWebChromeClient extends WebChromeClient {
    public TitleListener mListener = null;

    public BaseWebChromeClient(TitleListener titleListener) {
        this.mListener = titleListener;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // mListener is called with no null check, so the constructor must get a non-null listener.
        mListener.onPageTitle(view.getUrl(), title);
    }

    public interface TitleListener {
        public void onPageTitle(String currentUrl, String title);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning true tells WebView that this client now owns filePathCallback. It must be
        // answered later, even with null, or the page's file input stays stuck.
        startFileChooserForLollipop(filePathCallback, fileChooserParams);
        return true;
    }

    /**
     * performed after android 5.0
     *
     * @param filePathCallback  file uri callback
     * @param fileChooserParams files params
     */
    public void startFileChooserForLollipop(ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
    }

    /**
     * called by openFileChooser
     *
     * @param filePathCallback file uri callback
     */
    public void startFileChooserForPreVersion(ValueCallback<Uri> filePathCallback, String acceptType) {

    }

    /**
     * @param uploadMsg   file uri callback
     * @param acceptType  params type for input file
     * @param capture     capture
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        startFileChooserForPreVersion(uploadMsg, acceptType);
    }

    /**
     * @param uploadFile   file uri callback
     * @param acceptType   params type for input file
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
        startFileChooserForPreVersion(uploadFile, acceptType);
    }

    /**
     * @param uploadFile  file uri callback
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile) {
        // The oldest overload gives no accept type, so an empty string is passed on.
        startFileChooserForPreVersion(uploadFile, "");
    }
}
