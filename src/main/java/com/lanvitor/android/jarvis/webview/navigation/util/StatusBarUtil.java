package com.lanvitor.android.jarvis.webview.navigation.util;

import android.content.Context;

/**
 * The height of the status bar, from the system's dimension.
 */
public final class StatusBarUtil {

    private StatusBarUtil() {
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the system has no such dimension, so callers must accept a zero height.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
