/*
 * Sets the web view fragment's background to a colour string sent by the page. The string is
 * parsed with Color.parseColor, so forms such as "#FF0000", "#80FF0000" or a named colour like
 * "red" are accepted.
 */
package com.lanvitor.android.jarvis.webview.bridge.h5bridge.ui;

import android.graphics.Color;
import android.util.Log;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewJsBridge;
import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;
import com.lanvitor.android.jarvis.webview.bridge.model.JarvisWebViewBackgroundItem;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.util.FragmentUtil;

public class SetJarvisWebViewBackgroundBridge extends JarvisWebviewJsBridge<JarvisWebViewBackgroundItem, Void> {
    public static final String BRIDGE_SET_COLOR = "SetJarvisWebViewBackground";

    @Override
    public void onTriggered(JarvisWebviewFragment webviewFragment, String originName, JarvisWebViewBackgroundItem param, JsToNativeCallBack<Void> callBack) {
        // Skips a fragment that is no longer alive or a null payload. A colour that fails to parse
        // is logged under the tag Bridge, and the background is left unchanged.
        if (FragmentUtil.isFragmentAlive(webviewFragment) && param != null) {
            try {
                webviewFragment.setBackgroundColor(Color.parseColor(param.getColor()));
            } catch (Exception e) {
                Log.e("Bridge", e.getMessage());
            }
        }
    }

    @Override
    public String nameOfBridge() {
        return BRIDGE_SET_COLOR;
    }
}
