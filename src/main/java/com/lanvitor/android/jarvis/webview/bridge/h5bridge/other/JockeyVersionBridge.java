package com.lanvitor.android.jarvis.webview.bridge.h5bridge.other;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewJsBridge;
import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.bridge.model.ResultJockeyVersionItem;

import java.util.Map;

/**
 * Answers the bridge version and platform.
 */
public class JockeyVersionBridge extends JarvisWebviewJsBridge<Map, ResultJockeyVersionItem> {

    @Override
    public String nameOfBridge() {
        return "JockeyVersionBridge";
    }

    @Override
    public void onTriggered(JarvisWebviewFragment fragment, String whereFrom, Map param, JsToNativeCallBack<ResultJockeyVersionItem> callBack) {
        ResultJockeyVersionItem item = new ResultJockeyVersionItem();
        // A fixed answer: the version is the string "1", not a number, and the platform is always
        // "android", whatever the page sends.
        item.setH5JockeyVersion("1");
        item.setPlatform("android");
        callBack.callBack(item);
    }
}
