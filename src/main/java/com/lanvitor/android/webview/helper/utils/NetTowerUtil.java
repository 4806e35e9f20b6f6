package com.lanvitor.android.webview.helper.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetTowerUtil {

    private NetTowerUtil() {
    }

    /**
     * 0 未知网络, 1 WiFi, 2 移动网络, 4 以太网, -1 无网络
     */
    public static int getNetworkState(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is not connected counts as none and returns -1.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_MOBILE:
                return 2;
            case ConnectivityManager.TYPE_ETHERNET:
                return 4;
            // Any other transport type, Bluetooth or VPN for instance, returns 0.
            default:
                return 0;
        }
    }

    public static boolean isWIFIConnected(Context context) {
        return getNetworkState(context) == 1;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager yields null, which getNetworkState reports as -1.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
