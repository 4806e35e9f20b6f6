package com.lanvitor.android.jarvis.webview.connectors;

import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.core.widget.webview.JarvisWebview;

/**
 * Told when a container has made its web view.
 */
public interface JarvisWebviewStatesListener {

    /**
     * Called with the container and the web view it has just made.
     */
    void onWebviewCreated(JarvisWebviewFragment fragment, JarvisWebview webview);
}
