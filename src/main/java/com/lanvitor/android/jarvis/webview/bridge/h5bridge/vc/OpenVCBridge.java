/*
 * Opens native screens for a web page through the Router. A protocol string and an optional
 * parameter map are merged into one query-style string, which Router.parse then calls. onTriggered
 * forwards the router's result map to the page's JS callback. The static handleRouterBridge
 * instead passes the result to a JarvisWebviewData and, when the router call returns an Integer,
 * appends it to the caller's router callback list.
 */
package com.lanvitor.android.jarvis.webview.bridge.h5bridge.vc;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewJsBridge;
import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;
import com.lanvitor.android.jarvis.webview.bridge.model.JarvisWebviewData;
import com.lanvitor.android.jarvis.webview.bridge.model.ProtocolItem;
import com.lanvitor.android.router.core.QueryString;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.util.LogUtil;
import com.lanvitor.android.router.core.Callback;
import com.lanvitor.android.router.core.Router;

import java.util.List;
import java.util.Map;

/**
 * 打开原生VC的api
 */

public class OpenVCBridge extends JarvisWebviewJsBridge<ProtocolItem, Object> {

    private static final String PROTOCOL = "protocol";
    private static final String OPEN_VC_BRIDGE = "OpenVCBridge";
    private static final String BRIDGE = "bridge";
    private static final String TOWER = "tower";
    private static final String ROUTER_CALLBACK_LIST = "routerCallBackList";


    @Override
    public void onTriggered(JarvisWebviewFragment jarvisWebviewFragment, String tag, ProtocolItem data, final JsToNativeCallBack<Object> callBack) {
        // Both values are only null-checked here; either being missing ends the call with no reply
        // to the page.
        List<Integer> routerCallBackList = jarvisWebviewFragment.getRouterCallBackList();
        FragmentActivity activity = jarvisWebviewFragment.getActivity();
        if (routerCallBackList == null || activity == null) {
            return;
        }

        String protocols = data.getProtocol();
        Map<String, Object> parameter = data.getData();
        // An empty protocol also ends the call without a reply, while a null data map is allowed
        // because mergeProtocol skips it.
        if (TextUtils.isEmpty(protocols)) {
            return;
        }

        // Any exception from parsing or calling the route is logged under the bridge name, and the
        // page then receives no reply.
        try {

            Router.parse(mergeProtocol(protocols, parameter))
                    .call(activity, new Callback() {
                        @Override
                        public void onResult(Map<String, Object> map) {
                            callBack.callBack(map);
                        }
                    });

        } catch (Exception e) {
            LogUtil.instance().e(OPEN_VC_BRIDGE, e.getMessage());
        }
    }

    @Override
    public String nameOfBridge() {
        return OPEN_VC_BRIDGE;
    }

    private static String mergeProtocol(String protocol, Map<String, Object> parameter){
        if (parameter != null && parameter.size() > 0) {
            String protocolParamters = QueryString.toFormString(parameter, null);
            if (protocol.contains("?")) {
                protocol += "&" + protocolParamters;
            } else {
                protocol += "?" + protocolParamters;
            }
        }
        return protocol;
    }

    /**
     * jarvisData must be non-null because its data is read first. The route's result goes to
     * jarvisData.setResult, and any exception is printed and swallowed.
     */
    public static void handleRouterBridge(final Context context, String protocol, final List<Integer> routerCallBackList, final JarvisWebviewData<Map<String, Object>, Object> jarvisData) {
        Map<String, Object> parameters = jarvisData.getData();
        protocol = mergeProtocol(protocol, parameters);
        try {
            Object obj = Router.parse(protocol)
                    .call(context, new Callback() {
                        @Override
                        public void onResult(Map<String, Object> map) {
                            jarvisData.setResult(map);
                        }
                    });
            // Only an Integer returned by the call is recorded in the list; any other return value
            // is dropped.
            if (obj instanceof Integer) {
                routerCallBackList.add((Integer) obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
