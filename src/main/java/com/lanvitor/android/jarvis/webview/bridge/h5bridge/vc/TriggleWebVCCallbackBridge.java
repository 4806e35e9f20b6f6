/*
 * Lets a page in a pushed webview hand data back to its launcher. The page's map is turned into
 * JSON and set as the hosting activity's RESULT_OK result under Tower_h5_data, and the same JSON
 * is stored on the fragment through setResultJson. The page gets an immediate null reply.
 */
package com.lanvitor.android.jarvis.webview.bridge.h5bridge.vc;

import android.app.Activity;
import android.content.Intent;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewJsBridge;
import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.util.GsonUtil;

import java.util.List;
import java.util.Map;

public class TriggleWebVCCallbackBridge extends JarvisWebviewJsBridge<Map, String> {

    private static final String TRIGGERLE_WEB_VC_CALLBACK_BRIDGE = "TriggleWebVCCallbackBridge";
    private static final String EXTRA_H5_DATA = "Tower_h5_data";

    @Override
    public void onTriggered(JarvisWebviewFragment jarvisWebviewFragment, String tag, Map data, JsToNativeCallBack<String> callBack) {
        List<Integer> routerCallBackList = jarvisWebviewFragment.getRouterCallBackList();
        Activity activity = jarvisWebviewFragment.getActivity();
        if (routerCallBackList == null || activity == null) {
            return;
        }

        String json = GsonUtil.getGson().toJson(data);

        Intent intent = new Intent();
        intent.putExtra(EXTRA_H5_DATA, json);
        // Setting the result does not finish the activity; the launcher receives it only once this
        // screen closes.
        activity.setResult(Activity.RESULT_OK, intent);

        callBack.callBack(null);
        jarvisWebviewFragment.setResultJson(json);
    }

    @Override
    public String nameOfBridge() {
        return TRIGGERLE_WEB_VC_CALLBACK_BRIDGE;
    }
}
