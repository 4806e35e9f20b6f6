/*
 * Keeps local bridges by name. enableBridgeIn snapshots them into a second map and calls dealEvent
 * on each non-null entry. register and unRegister change only the source map, so their effect
 * appears at the next enableBridgeIn.
 */
package com.lanvitor.android.jarvis.webview.connectors;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewLocalBridge;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地 bridge 的事件处理类
 */
 class LocalBridgeProcessor {
    private static LocalBridgeProcessor INSTANCE;
    private Map<String, JarvisWebviewLocalBridge> mLocalBridgeList;
    private Map<String, JarvisWebviewLocalBridge> mLoadLocalBridgeList;

    /**
     * Creates the single instance on first use, checking again inside the class lock so that
     * concurrent first calls construct it only once.
     */
    public static LocalBridgeProcessor getInstance() {
        if (INSTANCE == null) {
            synchronized (LocalBridgeProcessor.class) {
                if (INSTANCE == null) {
                    LocalBridgeProcessor processor = new LocalBridgeProcessor();
                    INSTANCE = processor;
                }
            }
        }
        return INSTANCE;
    }

    private LocalBridgeProcessor() {
        mLocalBridgeList = new HashMap<>();
        mLoadLocalBridgeList = new HashMap<>();
    }

    void enableBridgeIn() {
        mLoadLocalBridgeList.clear();
        mLoadLocalBridgeList.putAll(mLocalBridgeList);
        for (String key : mLoadLocalBridgeList.keySet()) {
            JarvisWebviewLocalBridge jarvisWebviewLocalBridge = mLoadLocalBridgeList.get(key);
            if (jarvisWebviewLocalBridge == null) {
                continue;
            }
            jarvisWebviewLocalBridge.dealEvent();
        }
    }


    /**
     * A bridge whose name already exists replaces the earlier one.
     */
    void register(JarvisWebviewLocalBridge jarvisWebViewBridge) {
        mLocalBridgeList.put(jarvisWebViewBridge.nameOfBridge(), jarvisWebViewBridge);
    }

    void unRegister(JarvisWebviewLocalBridge jarvisWebViewBridge) {
        mLocalBridgeList.remove(jarvisWebViewBridge.nameOfBridge());
    }


}
