package com.lanvitor.android.sdk.media.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps a route's result as {code, message, data}.
 */
public final class RouterResultUtils {
    private RouterResultUtils() {
    }

    public static Map<String, Object> generateResult(int code, String message, Object data) {
        // Each call makes a new map, and data is stored as given, even when null.
        Map<String, Object> result = new HashMap<>();
        result.put("code", code);
        result.put("message", message);
        result.put("data", data);
        return result;
    }
}
