package com.lanvitor.android.sdk.camera.plugin.utils;

/**
 * Drops the second of two taps that come within 800 ms.
 */
public class DoubleUtils {
    private static final long TIME = 800;
    private static long sLastClickTime;

    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // A dropped tap does not move the window. With taps every 500 ms, only every other tap
        // passes.
        if (time - sLastClickTime < TIME) {
            return true;
        }
        sLastClickTime = time;
        return false;
    }
}
