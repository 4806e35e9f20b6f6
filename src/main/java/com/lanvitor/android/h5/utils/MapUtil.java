/*
 * Provides lenient readers for loosely typed maps. Each opt method returns the stored value only
 * when it has the expected runtime type, and a default otherwise. getMapForJson turns a JSON
 * object string into such a map.
 */
package com.lanvitor.android.h5.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MapUtil {

    public static int optInt(Map map, String key, int defaultValue) {
        Object value = map.get(key);
        if (value instanceof Number) {
            // Any Number is accepted and narrowed, so a stored Double 3.9 yields 3.
            return ((Number) value).intValue();
        }
        return defaultValue;
    }

    public static double optDouble(Map map, String key, double defaultValue) {
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return defaultValue;
    }

    public static String optString(Map map, String key, String defaultValue) {
        Object value = map.get(key);
        // No conversion is done: an Integer 5 stored under the key returns the default, not "5".
        return value instanceof String ? (String) value : defaultValue;
    }

    public static String[] optStringArray(Map map, String key) {
        String[] strings = new String[0];
        Object o = map.get(key);
        if (o != null && o instanceof String[]) {
            // The stored array itself is returned; a missing or differently typed value gives a
            // new empty array.
            strings = (String[]) o;
        }
        return strings;
    }

    public static ArrayList optArrayList(Map map, String key) {
        ArrayList arrayList = new ArrayList(0);
        Object o = map.get(key);
        if (o != null && o instanceof ArrayList) {
            arrayList = (ArrayList) o;
        }
        return arrayList;
    }

    public static boolean optBoolean(Map map, String key, boolean defaultValue) {
        Object booleanValue = map.get(key);
        if (booleanValue != null && booleanValue instanceof Boolean) {
            return (Boolean) booleanValue;
        }
        return defaultValue;
    }

    public static Map<Object, Object> optMap(Map map, String key) {
        Object mapValue = map.get(key);
        if (mapValue != null && mapValue instanceof Map) {
            return (Map<Object, Object>) mapValue;
        }
        // Unlike the other readers there is no default: callers get null when the key is missing
        // or holds something other than a map.
        return null;
    }

    public static Map getMapForJson(String jsonStr) {
        JSONObject jsonObject;
        Map result = new HashMap();
        try {
            jsonObject = new JSONObject(jsonStr);
            Iterator iterator = jsonObject.keys();
            String key;
            Object value;
            while (iterator.hasNext()) {
                key = (String) iterator.next();
                // Values are kept as JSONObject holds them, so nested objects and arrays stay
                // JSONObject and JSONArray rather than maps or lists, and a JSON null stays
                // JSONObject.NULL.
                value = jsonObject.get(key);
                result.put(key, value);
            }
        } catch (Exception e) {
            // Invalid JSON: return whatever was collected so far
        }
        return result;
    }
}
