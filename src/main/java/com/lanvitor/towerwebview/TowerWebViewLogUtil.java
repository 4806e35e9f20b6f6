/*
 * Debug, error and info messages go to Logcat under the TowerWebView class name as tag, but only
 * while the public static DEBUG flag is set; it is false by default.
 */
package com.lanvitor.towerwebview;

import android.util.Log;

public final class TowerWebViewLogUtil {
    private static final String LOG_TAG = TowerWebView.class.getSimpleName();

    public static boolean DEBUG = false;

    static void d(String msg) {
        if (DEBUG) {
            Log.d(LOG_TAG, msg);
        }
    }

    static void e(String msg) {
        if (DEBUG) {
            Log.e(LOG_TAG, msg);
        }
    }

    static void i(String msg) {
        if (DEBUG) {
            Log.i(LOG_TAG, msg);
        }
    }
}
