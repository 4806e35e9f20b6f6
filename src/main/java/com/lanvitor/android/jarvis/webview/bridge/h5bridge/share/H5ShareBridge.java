/*
 * Opens the native share panel for the page in two round trips. onTriggered first sends
 * "shareBridge" to the page through BridgeProcessor; when the page replies, its map and the
 * original callback are wrapped in JarvisWebviewData, a result listener is attached, and the
 * wrapper is routed to the "H5ShareBridge" handler with action "shareParam". When that handler
 * produces a ShareAdapterItem, the listener shows it through the fragment's UIDelegate.
 */
package com.lanvitor.android.jarvis.webview.bridge.h5bridge.share;

import android.app.Activity;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewJsBridge;
import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;
import com.lanvitor.android.jarvis.webview.bridge.callback.NativeToJsCallback;
import com.lanvitor.android.jarvis.webview.bridge.model.JarvisWebviewData;
import com.lanvitor.android.jarvis.webview.bridge.model.ShareAdapterItem;
import com.lanvitor.android.jarvis.webview.bridge.model.ShareParams;
import com.lanvitor.android.jarvis.webview.bridge.util.IntellijCallUtil;
import com.lanvitor.android.jarvis.webview.bridge.widget.UIDelegate;
import com.lanvitor.android.jarvis.webview.connectors.BridgeProcessor;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewManager;
import com.lanvitor.android.jarvis.webview.util.LogUtil;
import com.lanvitor.android.router.core.IntellijCall;

import java.util.List;
import java.util.Map;

/**
 * H5分享选择
 *
 */
public class H5ShareBridge extends JarvisWebviewJsBridge<ShareParams, ShareAdapterItem> {

    private static final String H5_SHARE_BRIDGE = "H5ShareBridge";// H5分享选择
    private static final String SHARE_BRIDGE = "shareBridge";
    private static final String SHARE_PARAM = "shareParam";
    private static final String ROUTER_CALLBACK_LIST = "routerCallBackList";
    private static final String TOWER = "tower";

    @Override
    public void onTriggered(final JarvisWebviewFragment fragment, String method, ShareParams data, final JsToNativeCallBack<ShareAdapterItem> callBack) {
        //和JS交互
        final Activity activity = JarvisWebviewManager.getActivity(fragment);
        final List<Integer> routerCallbackList = fragment.getRouterCallBackList();
        // All three are needed later: the activity for routing, the callback list for the router
        // call and the UIDelegate to show the layout; if any is missing nothing is sent to the
        // page.
        if (activity == null || routerCallbackList == null || fragment.getUIDelegate() == null) {
            return;
        }
        BridgeProcessor.getInstance().sendBridge(fragment.getWebView(), SHARE_BRIDGE, new NativeToJsCallback<Map<String, Object>>() {
            @Override
            public void onCallBack(String method, Map<String, Object> data) {
                // Pairs the page's reply with the original JS callback so the routed handler can
                // answer the page.
                JarvisWebviewData jarvisWebviewData = new JarvisWebviewData<>(data, callBack);
                // The listener is attached before the router call is made, so a result reported
                // during that call still reaches it.
                jarvisWebviewData.setOnResultListener(new JarvisWebviewData.OnResultListener<ShareAdapterItem>() {
                    @Override
                    public void onResult(ShareAdapterItem result) {
                        // A null result shows no share layout.
                        if (result == null) {
                            return;
                        }
                        // The delegate is looked up again at result time, since the one checked on
                        // entry may have gone away while the reply and routing were pending.
                        UIDelegate uiDelegate = fragment.getUIDelegate();
                        if (uiDelegate != null) {
                            uiDelegate.onShowShareLayout(result);
                        }
                    }
                });
                // The router call is built and sent inside the page's reply; failures are logged
                // by message and no layout appears.
                try {
                    IntellijCall intellijCall = IntellijCall.create(H5_SHARE_BRIDGE, SHARE_PARAM)
                            .put(ROUTER_CALLBACK_LIST, routerCallbackList)
                            .put(TOWER, jarvisWebviewData);
                    IntellijCallUtil.safeIntellijCall(intellijCall, activity);
                } catch (Exception e) {
                    LogUtil.instance().e("H5ShareBridge->onTriggered", e.getMessage());
                }
            }
        });
    }

    @Override
    public String nameOfBridge() {
        return H5_SHARE_BRIDGE;
    }
}
