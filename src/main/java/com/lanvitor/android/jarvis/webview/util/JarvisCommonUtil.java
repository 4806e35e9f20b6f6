package com.lanvitor.android.jarvis.webview.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The app's label and version name, for the user agent and the tracking events.
 */
public final class JarvisCommonUtil {

    private JarvisCommonUtil() {
    }

    public static String getAppName(Context context) {
        try {
            // Any failure gives "" so that a user agent or event is still built.
            return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName may be null when the package declares none.
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
