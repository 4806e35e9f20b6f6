package com.lanvitor.android.sdk.jarvis.debug.tool.adapter.webview;

/**
 * Page starts and finishes the debug tool follows.
 */
public interface PageCallback {

    /**
     * Called with the address of the page that began loading.
     */
    void onPageStarted(String url);

    void onPageFinished(String url);
}
