package com.lanvitor.android.sdk.splash.util;

import android.util.Log;

/**
 * The splash SDK's debug log.
 */
public class Logger {
    private static final String TAG = "SplashSDK";

    public static void d(String msg) {
        // A null message is logged as "null" instead of throwing.
        Log.d(TAG, String.valueOf(msg));
    }
}
