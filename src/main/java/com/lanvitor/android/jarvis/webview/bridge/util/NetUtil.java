package com.lanvitor.android.jarvis.webview.bridge.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The kind of network the device is on.
 */
public final class NetUtil {

    public enum NetworkType {
        NETWORK_WIFI, NETWORK_4G, NETWORK_3G, NETWORK_2G, NETWORK_ETHERNET, NETWORK_UNKNOWN, NETWORK_NO
    }

    private NetUtil() {
    }

    /**
     * ConnectivityManager.getActiveNetworkInfo and NetworkInfo are deprecated on the platform,
     * hence the suppression.
     */
    @SuppressWarnings("deprecation")
    public static NetworkType getNetworkType(Context context) {
        // A missing connectivity service or no active network reads as NETWORK_NO.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that reports not available also counts as none.
        if (info == null || !info.isAvailable()) {
            return NetworkType.NETWORK_NO;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.NETWORK_WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.NETWORK_ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
                // Only the listed subtypes map to 2G or 4G. Every other mobile subtype, including
                // unknown ones, reports NETWORK_3G.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return NetworkType.NETWORK_2G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    // NR (5G) reports NETWORK_4G, as the enum has no 5G entry.
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return NetworkType.NETWORK_4G;
                    default:
                        return NetworkType.NETWORK_3G;
                }
            default:
                // Any other transport, such as Bluetooth or VPN, gives NETWORK_UNKNOWN.
                return NetworkType.NETWORK_UNKNOWN;
        }
    }
}
