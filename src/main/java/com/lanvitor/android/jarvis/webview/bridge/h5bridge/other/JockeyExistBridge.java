package com.lanvitor.android.jarvis.webview.bridge.h5bridge.other;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewJsBridge;
import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;

import java.util.Map;

/**
 * The page tells it speaks the bridge, so back and the right button ask the page first.
 */
public class JockeyExistBridge extends JarvisWebviewJsBridge<Map, Map> {

    @Override
    public String nameOfBridge() {
        return "JockeyExistBridge";
    }

    @Override
    public void onTriggered(JarvisWebviewFragment fragment, String whereFrom, Map param, JsToNativeCallBack<Map> callBack) {
        // Stays set for this fragment; nothing here clears it, so back and the right button keep
        // asking the page.
        fragment.setHasJockey(true);
        callBack.callBack(null);
    }
}
