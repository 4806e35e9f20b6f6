package com.lanvitor.android.jarvis.webview.core.widget.webview.listener;

/**
 * Told when the web view scrolls.
 */
public interface OnJarvisWebviewScrollListener {

    /**
     * New offsets come first, then the previous ones, all in pixels.
     */
    void onScroll(int left, int top, int oldLeft, int oldTop);
}
