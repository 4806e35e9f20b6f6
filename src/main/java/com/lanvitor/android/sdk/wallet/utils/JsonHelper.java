package com.lanvitor.android.sdk.wallet.utils;

import org.json.JSONObject;

/**
 * Reads JSON values where a missing key and a JSON null both give the default.
 */
public final class JsonHelper {

    private JsonHelper() {
    }

    public static String optString(JSONObject json, String key) {
        return optString(json, key, "");
    }

    public static String optString(JSONObject json, String key, String defaultValue) {
        // isNull is true for a missing key as well as for JSON null. Plain optString would return
        // "null" for a JSON null.
        return json == null || json.isNull(key) ? defaultValue : json.optString(key, defaultValue);
    }

    public static int optInt(JSONObject json, String key) {
        // A missing key or a non-numeric value also gives 0.
        return json == null ? 0 : json.optInt(key);
    }
}
