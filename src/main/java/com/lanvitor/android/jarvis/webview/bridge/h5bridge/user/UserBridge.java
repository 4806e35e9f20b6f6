/*
 * Hands the page the current user's token. It asks the token callback registered on the shared
 * default webview config and, when a non-empty token comes back, replies with a map holding it
 * under userToken.
 */
package com.lanvitor.android.jarvis.webview.bridge.h5bridge.user;

import android.text.TextUtils;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewJsBridge;
import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;
import com.lanvitor.android.jarvis.webview.connectors.JarvisWebviewConfig;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class UserBridge extends JarvisWebviewJsBridge<Map, Map> {
    private static final String USER_BRIDGE = "UserBridge";
    private static final String USER_TOKEN = "userToken";

    @Override
    public void onTriggered(JarvisWebviewFragment jarvisWebviewFragment, String tag, Map data, JsToNativeCallBack<Map> callBack) {
        // Without a registered token callback the method returns before calling the JS callback,
        // so the page gets no reply.
        if (JarvisWebviewConfig.getDefault().getTokenCallback() == null) {
            return;
        }

        String userToken = JarvisWebviewConfig.getDefault().getTokenCallback().getUserToken();
        LogUtil.instance().d("UserBridge: UserToken requested");
        // A null or empty token is logged as an error and likewise leaves the callback uncalled.
        if (TextUtils.isEmpty(userToken)) {
            LogUtil.instance().e("UserBridge", "UserToken为空！！");
            return;
        }

        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put(USER_TOKEN, userToken);
        callBack.callBack(dataMap);
    }

    @Override
    public String nameOfBridge() {
        return USER_BRIDGE;
    }
}
