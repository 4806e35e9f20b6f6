package com.lanvitor.android.jarvis.webview.core.widget.webview.listener;

/**
 * Told the address of each page the web view starts.
 */
public interface OnLoadUrlListener {

    /**
     * Called once for each page started, including redirects the web view follows.
     */
    void onChange(String url);
}
