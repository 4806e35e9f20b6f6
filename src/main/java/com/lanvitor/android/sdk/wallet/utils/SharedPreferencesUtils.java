package com.lanvitor.android.sdk.wallet.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Flow markers of the wallet (which entrance a flow came from). setParam keeps a value in the
 * preferences; setCacheParam keeps it in memory for the running process, where getParam looks
 * first.
 */
public final class SharedPreferencesUtils {

    private static final String FILE_NAME = "walletsdk_params";
    private static final Map<String, Object> CACHE = new HashMap<>();

    private SharedPreferencesUtils() {
    }

    /**
     * Booleans, Integers and Longs keep their own type; anything else is stored as its toString,
     * so getParam reads it back only when given a String or null default.
     */
    public static void setParam(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk in the background, but reads in this process see the change at
        // once.
        editor.apply();
    }

    public static synchronized void setCacheParam(Context context, String key, Object value) {
        CACHE.put(key, value);
    }

    /**
     * @param defaultValue also tells the type of the value read
     */
    public static synchronized Object getParam(Context context, String key, Object defaultValue) {
        // A key set through setCacheParam hides the stored value for the rest of the process, even
        // when the cached value is null.
        if (CACHE.containsKey(key)) {
            return CACHE.get(key);
        }
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // A String or null default reads the value as a String.
        return sp.getString(key, (String) defaultValue);
    }
}
