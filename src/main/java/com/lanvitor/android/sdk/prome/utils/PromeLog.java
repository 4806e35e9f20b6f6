package com.lanvitor.android.sdk.prome.utils;

import android.util.Log;

import com.lanvitor.android.sdk.prome.Prome;

/**
 * The SDK's log, written only when Prome.config is in debug mode.
 */
public class PromeLog {
    private static final String TAG = "Prome";

    /**
     * The debug flag is read on every call, so switching it takes effect at once. A null message
     * is logged as "null".
     */
    public static void i(String msg) {
        if (Prome.config.isDebug()) Log.i(TAG, String.valueOf(msg));
    }

    public static void v(String msg) {
        if (Prome.config.isDebug()) Log.v(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        if (Prome.config.isDebug()) Log.e(TAG, String.valueOf(msg));
    }
}
