package com.lanvitor.android.jarvis.webview.bridge.util;

import android.app.Activity;

import com.lanvitor.android.jarvis.webview.util.LogUtil;
import com.lanvitor.android.router.core.IntellijCall;

/**
 * Runs a router call for a bridge only while its activity is alive; a failure (such as a module
 * missing from the app) is logged and handed back as null, so the page is never broken by it.
 */
public final class IntellijCallUtil {

    private IntellijCallUtil() {
    }

    public static Object safeIntellijCall(IntellijCall call, Activity activity) {
        // A finishing or destroyed activity gives null without calling the router.
        if (call == null || activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        try {
            return call.call(activity);
        } catch (Exception e) {
            LogUtil.instance().e("IntellijCallUtil", String.valueOf(e.getMessage()));
            return null;
        }
    }
}
