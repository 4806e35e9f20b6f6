package com.lanvitor.android.jarvis.webview.bridge;

/**
 * A native-only bridge: its dealEvent runs each time a page enables the bridges.
 */
public abstract class JarvisWebviewLocalBridge implements Bridge {

    /**
     * Takes no page or arguments, and runs again every time bridges are enabled.
     */
    public abstract void dealEvent();
}
