/*
 * Initializes the shared user-agent helper once, and builds the container's UA by appending the
 * container name, the configured app scheme and a container version to the WebView user agent.
 */
package com.lanvitor.android.jarvis.webview.util;

import android.app.Application;

import com.lanvitor.android.jarvis.webview.connectors.JarvisWebviewConfig;
import com.lanvitor.android.utils.useragent.UserAgentUtil;

/**
 * 容器UA
 */

public class JarvisUserAgentUtil {
    private static volatile boolean isInit = false;

    public static void init(Application application, String lanvitorAppName, String appVersion) {
        // Null arguments return before the flag is set, so a later call with valid arguments can
        // still initialize.
        if (application == null || lanvitorAppName == null || appVersion == null) return;
        if (isInit) return;
        isInit = true;
        UserAgentUtil.init(application, lanvitorAppName, appVersion);
    }

    public static String getLanvitorUA() {
        final String scheme = JarvisWebviewConfig.getDefault().getScheme();
        String webViewUserAgent = UserAgentUtil.getLanvitorWebViewUserAgent();
        return webViewUserAgent + " su_ContainerName/JarvisWebview"
                + " su_AppScheme/"
                + scheme
                + " su_ContainerVersion/1.1.0";
    }
}
