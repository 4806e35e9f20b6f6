package com.lanvitor.android.sdk.media.util;

import android.util.Log;

public final class DebugUtil {
    private static final String TAG = "SCPicker";

    private DebugUtil() {
    }

    /**
     * Info level under the tag "SCPicker".
     */
    public static void i(String message) {
        Log.i(TAG, message);
    }
}
