/*
 * Switches the hybrid page between landscape and portrait when the page sends an "orientation"
 * entry in its data map. Any other value, a missing entry or a non-string value changes nothing,
 * and callBack is never used, so the page gets no confirmation.
 */
package com.lanvitor.android.jarvis.webview.bridge.h5bridge.other;

import android.text.TextUtils;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewJsBridge;
import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.util.FragmentUtil;

import java.util.Map;

/**
 * 改变混合页的方向
 *
 */
public class ChangeOrientationBridge extends JarvisWebviewJsBridge<Map, Map> {

    private static final String BRIDGE_NAME = "changeOrientation";//改变屏幕方向
    private static final String ORIENTATION = "orientation";

    @Override
    public void onTriggered(JarvisWebviewFragment fragment, String method, Map data, JsToNativeCallBack<Map> callBack) {

        // Skips the change when the fragment is no longer alive.
        if (!FragmentUtil.isFragmentAlive(fragment)) {
            return;
        }
        Object o = data.get(ORIENTATION);
        if (o != null && o instanceof String) {
            String orientation = (String) o;
            if (TextUtils.equals(orientation, "landscape")) {
                // False means landscape here; the boolean argument is true only for "portrait".
                fragment.setRequestedOrientation(false);
            } else if (TextUtils.equals(orientation, "portrait")) {
                fragment.setRequestedOrientation(true);
            }
        }
    }

    @Override
    public String nameOfBridge() {
        return BRIDGE_NAME;
    }
}
