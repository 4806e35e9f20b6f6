package com.lanvitor.android.jarvis.webview.navigation.util;

import android.util.Log;

/**
 * Logs the navigation bar's failures.
 */
public final class Logger {

    private static final String TAG = "JarvisNavigation";

    private Logger() {
    }

    /**
     * Logs at debug level, with the throwable's string as the message; a null throwable logs
     * "null".
     */
    public static void d(Throwable throwable) {
        Log.d(TAG, String.valueOf(throwable), throwable);
    }
}
