package com.lanvitor.android.jarvis.webview.bridge.h5bridge.other;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewJsBridge;
import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.core.event.JarvisWebViewAppStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers whether the app is in the foreground (appState "active") or not ("background").
 */
public class AppStateBridge extends JarvisWebviewJsBridge<Map, Map> {

    @Override
    public String nameOfBridge() {
        // Must stay the same as the case label in H5BridgeFactory.
        return "getAppState";
    }

    @Override
    public void onTriggered(JarvisWebviewFragment fragment, String whereFrom, Map param, JsToNativeCallBack<Map> callBack) {
        Map<String, Object> result = new HashMap<>();
        // Read at call time, so the page gets the state as it is when it asks; anything but
        // foreground is reported as background.
        result.put("appState", JarvisWebViewAppStatus.getInstance().isAppForeground() ? "active" : "background");
        callBack.callBack(result);
    }
}
