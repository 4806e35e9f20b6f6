package com.lanvitor.android.jarvis.webview.core.widget.webview.listener;

import android.webkit.WebView;

/**
 * Asked first for each link the page opens; true keeps the web view from handling it.
 */
public interface OnJarvisWebviewShouldOverrideUrlLoadingListener {

    /**
     * Returning false lets the web view load the url itself.
     */
    boolean intercept(WebView view, String url);
}
