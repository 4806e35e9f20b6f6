package com.lanvitor.android.sdk.dataupload.collect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Reads what an upload says about the device.
 */
public final class InformationCollector {

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    /**
     * Holds no state, so one shared instance serves all callers.
     */
    private static final InformationCollector INSTANCE = new InformationCollector();

    public static InformationCollector getInstance() {
        return INSTANCE;
    }

    private InformationCollector() {
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getScreenResolution(Context context) {
        // For example "1080*2340", as width then height in pixels.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public float getScreenDensity(Context context) {
        // Pixels per dp: a 440 dpi screen gives 2.75.
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * NETWORK_NONE, NETWORK_WIFI or NETWORK_MOBILE.
     */
    public int getNetworkIntType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service counts as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Only TYPE_WIFI counts as Wi-Fi. Any other connected type, such as Ethernet, counts as
        // NETWORK_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceBrand() {
        return Build.BRAND;
    }

    public String getKernelVersion() {
        // Null if the property is not set.
        return System.getProperty("os.version");
    }

    /**
     * Android hides the MAC address from apps; this is the value it gives them.
     */
    public String getMacAddress() {
        return "02:00:00:00:00:00";
    }

    public String getNetworkOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Empty when there is no telephony service.
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    public String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
