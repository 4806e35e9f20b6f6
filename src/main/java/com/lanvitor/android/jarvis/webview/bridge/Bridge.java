package com.lanvitor.android.jarvis.webview.bridge;

/**
 * A bridge of the web view: registered by its name (BridgeProcessor sorts JS and local bridges).
 */
public interface Bridge {

    /**
     * Matches the name the factory was asked for; a class shared by several names returns the one
     * it was built with.
     */
    String nameOfBridge();
}
