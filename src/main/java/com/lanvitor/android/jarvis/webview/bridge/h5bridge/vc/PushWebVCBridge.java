/*
 * Lets a page open a new webview screen. It starts JarvisWebviewActivity for a result and passes
 * the requested URL and the page's data map, as Gson JSON, in intent extras. The JS callback is
 * stored on the fragment as its activity-result listener, so the page's reply comes when the
 * pushed screen returns, not during onTriggered.
 */
package com.lanvitor.android.jarvis.webview.bridge.h5bridge.vc;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewJsBridge;
import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;
import com.lanvitor.android.jarvis.webview.bridge.model.PushWebVCItem;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewActivity;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.util.GsonUtil;

import java.util.List;
import java.util.Map;

/**
 * 使H5建立新的WebViewVC
 */

public class PushWebVCBridge extends JarvisWebviewJsBridge<PushWebVCItem, String> {

    private static final String PUSH_WEB_VC_BRIDGE = "PushWebVCBridge";

    /**
     * Public, unlike the data key, so the URL extra's key can be read outside this class.
     */
    public static final String EXTRA_URL = "Tower_EXTRA_URL";
    /**
     * Same string as the result extra key in TriggleWebVCCallbackBridge, so data sent in and data
     * returned use one key.
     */
    private static final String EXTRA_H5_DATA = "Tower_h5_data";


    /**
     * 0x7FFF is 32767, which fits within the 16 bits a fragment's startActivityForResult accepts
     * as a request code.
     */
    private static final int REQ_DATA = 0x7FFF;

    @Override
    public void onTriggered(JarvisWebviewFragment jarvisWebviewFragment, String tag, PushWebVCItem pushWebVCItem, final JsToNativeCallBack<String> callBack) {
        List<Integer> routerCallBackList = jarvisWebviewFragment.getRouterCallBackList();
        FragmentActivity activity = jarvisWebviewFragment.getActivity();
        if (routerCallBackList == null || activity == null) {
            return;
        }
        // The listener is set before the launch so that it is in place when the result arrives.
        jarvisWebviewFragment.setOnActivityResultCompletedListener(callBack);
        String urlString = pushWebVCItem.getUrl();
        Map<String,Object> data = pushWebVCItem.getData();

        Intent intent = new Intent();
        intent.setClass(activity, JarvisWebviewActivity.class);
        intent.putExtra(EXTRA_URL, urlString);
        //将data传出去
        intent.putExtra(EXTRA_H5_DATA, GsonUtil.getGson().toJson(data));
        jarvisWebviewFragment.startActivityForResult(intent, REQ_DATA);
    }


    @Override
    public String nameOfBridge() {
        return PUSH_WEB_VC_BRIDGE;
    }
}
