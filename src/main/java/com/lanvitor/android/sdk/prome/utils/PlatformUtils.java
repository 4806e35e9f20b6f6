package com.lanvitor.android.sdk.prome.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.lanvitor.android.sdk.prome.Prome;

import java.io.File;

/**
 * The app's version, the network state and the package installer.
 */
public class PlatformUtils {

    /** The version set in Prome.config, else the app's version name. */
    public static String getAppVersion() {
        if (!TextUtils.isEmpty(Prome.config.getAppVersion())) {
            return Prome.config.getAppVersion();
        }
        // Returns an empty string when the package info cannot be read.
        Context context = Prome.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Compares dotted versions part by part as numbers ("3.10.0" is newer than "3.9.1"); a missing part counts
     * as 0. Returns a negative number, 0 or a positive number as v1 is older, the same or newer.
     */
    public static int versionCompare(String v1, String v2) {
        // A null version has no parts, so it equals "0". "1.2" and "1.2.0" compare as equal, and
        // "3.10" is newer than "3.9".
        String[] a = v1 == null ? new String[0] : v1.split("\\.");
        String[] b = v2 == null ? new String[0] : v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? number(a[i]) : 0;
            long y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static long number(String part) {
        // Non-digits are dropped before parsing, so "2-rc1" reads as 21 and "beta" reads as 0. A
        // part too long for a long throws NumberFormatException.
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    public static boolean hasNetwork() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /**
     * Only a connected Wi-Fi network counts; mobile data and other types return false.
     */
    public static boolean isNetworkOnWifiType() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) Prome.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Opens the package installer on the file, shared through the app's prome file provider. */
    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match a FileProvider declared as package name +
        // ".prome.fileprovider"; otherwise getUriForFile throws IllegalArgumentException.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".prome.fileprovider", apk),
                "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer. The read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
