package com.lanvitor.android.jarvis.webview.bridge;

import com.lanvitor.android.jarvis.webview.bridge.model.JarvisWebviewData;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;

import java.util.Map;

/**
 * One system action of the moduleHandler bridge; it answers through the data's setResult.
 */
public abstract class JarvisWebviewSystemsHandler {

    /**
     * Returns nothing: the reply goes through setResult on jarvisWebviewData, as a map.
     */
    public abstract void dealEvent(JarvisWebviewFragment fragment, JarvisWebviewData<Map, Map> jarvisWebviewData);
}
