/*
 * Relays a network-request log entry from the web page to the app-wide configuration. onTriggered
 * passes the page's item to the default JarvisWebviewConfig through notifyNetwork and never
 * touches callBack, so the page receives no reply.
 */
package com.lanvitor.android.jarvis.webview.bridge.h5bridge.network;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewJsBridge;
import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;
import com.lanvitor.android.jarvis.webview.bridge.model.ResultWebNetworkItem;
import com.lanvitor.android.jarvis.webview.connectors.JarvisWebviewConfig;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;

/**
 * 通知网络请求日志
 *
 */
public class WebNetworkNotifyBridge extends JarvisWebviewJsBridge<ResultWebNetworkItem, Void> {

    /**
     * Bridge name returned by nameOfBridge; public, unlike the other bridges' names.
     */
    public static final String WEB_NETWORK_BRIDGE = "WebNetworkNotify";

    @Override
    public void onTriggered(JarvisWebviewFragment fragment, String webViewNo, ResultWebNetworkItem item, JsToNativeCallBack<Void> callBack) {
        JarvisWebviewConfig.getDefault().notifyNetwork(item);
    }

    @Override
    public String nameOfBridge() {
        return WEB_NETWORK_BRIDGE;
    }
}
