/*
 * Links the debug tool's WebViewAdapter contract to the Jarvis web view. It recognises the web
 * view activity by its type, and reports the user agent, the current URL, the registered bridge
 * names and a fixed version string. Page start and finish events from the web view manager are
 * relayed to the debug tool's PageCallback.
 */
package com.lanvitor.android.jarvis.webview.debug;

import android.app.Activity;

import com.lanvitor.android.jarvis.webview.connectors.BridgeProcessor;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewActivity;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewManager;
import com.lanvitor.android.jarvis.webview.core.widget.webview.callback.JarvisWebviewPageCallback;
import com.lanvitor.android.jarvis.webview.util.JarvisUserAgentUtil;
import com.lanvitor.android.sdk.jarvis.debug.tool.adapter.webview.PageCallback;
import com.lanvitor.android.sdk.jarvis.debug.tool.adapter.webview.WebViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class JarvisWebViewDebugAdapter implements WebViewAdapter {

    @Override
    public boolean isWebViewActivity(Activity activity) {
        return activity instanceof JarvisWebviewActivity;
    }

    @Override
    public String getWebViewUA() {
        return JarvisUserAgentUtil.getLanvitorUA();
    }

    @Override
    public void addPageCallback(final PageCallback pageCallback) {
        // Each call registers a new wrapper with the manager, so calling it twice relays every
        // event twice. Only start and finish are passed on; error, progress and title events are
        // dropped by the empty overrides.
        JarvisWebviewManager.getInstance().addPageCallback(new JarvisWebviewPageCallback() {

            @Override
            public void onPageStarted(String url) {
                pageCallback.onPageStarted(url);
            }

            @Override
            public void onPageFinished(String url) {
                pageCallback.onPageFinished(url);
            }

            @Override
            public void onPageError(int errorCode, String description, String failingUrl) {

            }

            @Override
            public void onPageProgress(int newProgress) {

            }

            @Override
            public void onPageTitle(String title) {

            }
        });
    }

    @Override
    public String getUrl(Activity activity) {
        return JarvisWebviewManager.getUrl(activity);
    }

    @Override
    public List<String> getBridgeMap() {
        // Copies the bridge map's keys into a new ArrayList, so the debug tool gets the bridge
        // names only, and changing the returned list leaves the map untouched.
        return new ArrayList<>(BridgeProcessor.getInstance().getBridgeMap().keySet());
    }

    @Override
    public String getWebViewVersion() {
        // Fixed literal, the same value BuriedPointHelper reports as jarvisNavigationVersion.
        return "1.1.0";
    }
}
