/*
 * Answers the web page with a flat map of device facts: the fixed system name "Android", the OS
 * release string, the device model, and a numeric network code stored as a string. getNetworkState
 * turns NetUtil's network type into that code, and it is public and static so it can be used
 * without a handler.
 */
package com.lanvitor.android.jarvis.webview.bridge.h5bridge.module;

import android.content.Context;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewSystemsHandler;
import com.lanvitor.android.jarvis.webview.bridge.model.JarvisWebviewData;
import com.lanvitor.android.jarvis.webview.bridge.util.NetUtil;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络状态
 *
 */
class NetworkStateHandler extends JarvisWebviewSystemsHandler {

    private static final String NET_WORK = "network";
    private static final String SYSTEM_NAME = "systemName";
    private static final String SYSTEM_VERSION = "systemVersion";
    private static final String MODEL = "model";

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void dealEvent(JarvisWebviewFragment jarvisWebviewFragment, JarvisWebviewData<Map, Map> jarvisWebviewData) {
        FragmentActivity activity = jarvisWebviewFragment.getActivity();
        // Without an activity no context is available for the network lookup, and no result is
        // set.
        if (activity == null) {
            return;
        }

        Map map = new HashMap();
        map.put(SYSTEM_NAME, "Android");
        map.put(SYSTEM_VERSION, Build.VERSION.RELEASE);
        map.put(MODEL, Build.MODEL);
        // Example: on Wi-Fi getNetworkState returns 1, so "network" is stored as the string "1".
        map.put(NET_WORK, String.valueOf(getNetworkState(activity)));
        jarvisWebviewData.setResult(map);
    }

    /**
     * 0 未知网络
     * 1 WiFi
     * 2 移动网络
     * 4 以太网
     * -1 无网络或其他
     */
    public static int getNetworkState(Context context) {
        // The codes are checked in order. 2G, 3G and 4G all collapse to 2, and 3 is never
        // returned.
        NetUtil.NetworkType netType = NetUtil.getNetworkType(context);
        if (netType == NetUtil.NetworkType.NETWORK_UNKNOWN) {
            return 0;
        }

        if (netType == NetUtil.NetworkType.NETWORK_WIFI) {
            return 1;
        }

        if (netType == NetUtil.NetworkType.NETWORK_4G
                || netType == NetUtil.NetworkType.NETWORK_3G
                || netType == NetUtil.NetworkType.NETWORK_2G) {
            return 2;
        }

        if (netType == NetUtil.NetworkType.NETWORK_ETHERNET) {
            return 4;
        }

        // Covers every type not listed above, including no connection.
        return -1;
    }
}
