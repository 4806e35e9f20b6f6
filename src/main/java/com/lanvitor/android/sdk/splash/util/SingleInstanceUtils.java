package com.lanvitor.android.sdk.splash.util;

import com.google.gson.Gson;

/**
 * The one Gson of the splash SDK.
 */
public class SingleInstanceUtils {
    /**
     * Gson is thread-safe, so one shared instance serves every caller.
     */
    private static final Gson GSON = new Gson();

    public static Gson getGsonInstance() {
        return GSON;
    }
}
