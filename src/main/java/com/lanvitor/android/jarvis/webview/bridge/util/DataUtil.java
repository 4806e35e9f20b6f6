package com.lanvitor.android.jarvis.webview.bridge.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Puts a value into a result map, making the map when none is given.
 */
public final class DataUtil {

    private DataUtil() {
    }

    /**
     * Returns the filled map. Given null, it makes a new HashMap, so callers must use the return
     * value.
     */
    public static Map<String, Object> putData(Map<String, Object> data, String key, Object value) {
        if (data == null) {
            data = new HashMap<>();
        }
        data.put(key, value);
        return data;
    }
}
