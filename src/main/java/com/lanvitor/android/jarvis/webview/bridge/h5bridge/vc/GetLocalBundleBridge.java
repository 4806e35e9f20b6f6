/*
 * Sends the page a Gson JSON string of whatever BundleManager.requireLocalH5Bundles returns for
 * the locally stored H5 bundles. The input type is Void, so the page passes no data.
 */
package com.lanvitor.android.jarvis.webview.bridge.h5bridge.vc;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewJsBridge;
import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;
import com.lanvitor.android.jarvis.webview.bundle.manager.BundleManager;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;

/**
 * 获取本地h5的数据
 */

public class GetLocalBundleBridge extends JarvisWebviewJsBridge<Void, String> {

    private static final String GET_LOCAL_BUNDLE_BRIDGE = "GetLocalBundleBridge";

    @Override
    public void onTriggered(JarvisWebviewFragment jarvisWebviewFragment, String tag, Void data, final JsToNativeCallBack<String> callBack) {

        Activity activity = jarvisWebviewFragment.getActivity();
        // A fragment no longer attached to an activity, or an activity with no intent, ends the
        // call without a reply; the intent is only null-checked and never read.
        if (activity == null) {
            return;
        }
        Intent intent = activity.getIntent();
        if (intent != null) {
            String json = new Gson().toJson(BundleManager.requireLocalH5Bundles());
            callBack.callBack(json);
        }
    }

    @Override
    public String nameOfBridge() {
        return GET_LOCAL_BUNDLE_BRIDGE;
    }
}
