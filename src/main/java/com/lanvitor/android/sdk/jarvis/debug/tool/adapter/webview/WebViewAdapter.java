package com.lanvitor.android.sdk.jarvis.debug.tool.adapter.webview;

import android.app.Activity;

import java.util.List;

/**
 * What the debug tool asks a web-view container: whether a screen is one of its pages, its user
 * agent, page events, the page's address, its bridge names and its version.
 */
public interface WebViewAdapter {

    boolean isWebViewActivity(Activity activity);

    String getWebViewUA();

    /**
     * Adds a listener for page starts and finishes; nothing in this interface removes one.
     */
    void addPageCallback(PageCallback pageCallback);

    /**
     * The address of the page shown in the given screen.
     */
    String getUrl(Activity activity);

    List<String> getBridgeMap();

    String getWebViewVersion();
}
