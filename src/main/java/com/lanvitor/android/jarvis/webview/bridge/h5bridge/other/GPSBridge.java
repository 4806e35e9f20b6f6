/*
 * Asks another module for the device location and lets that module answer the page directly.
 * onTriggered packs the fragment's router callback list and the page's callback into a router call
 * addressed to "GPSBridge" with action "bridge" and sends it through IntellijCallUtil with the
 * current activity.
 */
package com.lanvitor.android.jarvis.webview.bridge.h5bridge.other;

import androidx.fragment.app.FragmentActivity;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewJsBridge;
import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;
import com.lanvitor.android.jarvis.webview.bridge.model.JarvisWebviewData;
import com.lanvitor.android.jarvis.webview.bridge.model.ResultGPSItem;
import com.lanvitor.android.jarvis.webview.bridge.util.IntellijCallUtil;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.util.LogUtil;
import com.lanvitor.android.router.core.IntellijCall;

import java.util.List;

/**
 * 获取GPS
 *
 */
public class GPSBridge extends JarvisWebviewJsBridge<Void, ResultGPSItem> {

    private static final String GPS_BRIDGE = "GPSBridge";//获取GPS定位
    private static final String BRIDGE = "bridge";
    /**
     * Key under which the fragment's router callback list travels with the call.
     */
    private static final String ROUTER_CALLBACK_LIST = "routerCallBackList";
    /**
     * Key for the JarvisWebviewData wrapper that carries the page's data and callback to the
     * receiver.
     */
    private static final String TOWER = "tower";

    @Override
    public void onTriggered(JarvisWebviewFragment fragment, String method, Void data, final JsToNativeCallBack<ResultGPSItem> callBack) {
        List<Integer> routerCallBackList = fragment.getRouterCallBackList();
        FragmentActivity activity = fragment.getActivity();
        // Without the callback list or an activity the request is dropped and the page never gets
        // a location.
        if (routerCallBackList == null || activity == null) {
            return;
        }
        try {
            IntellijCall intellijCall = IntellijCall.create(GPS_BRIDGE, BRIDGE)
                    .put(ROUTER_CALLBACK_LIST, routerCallBackList)
                    .put(TOWER, new JarvisWebviewData<>(data, callBack));
            IntellijCallUtil.safeIntellijCall(intellijCall, activity);
        } catch (Exception e) {
            LogUtil.instance().e("GPSBridge->getGps", e.getMessage());
        }
    }

    @Override
    public String nameOfBridge() {
        return GPS_BRIDGE;
    }
}
