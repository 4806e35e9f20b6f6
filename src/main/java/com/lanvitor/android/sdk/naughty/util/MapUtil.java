package com.lanvitor.android.sdk.naughty.util;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

/**
 * Converts between React Native's bridge maps, JSON and Java maps.
 */
public class MapUtil {
    private MapUtil() {
    }

    public static JSONObject toJSONObject(ReadableMap map) throws JSONException {
        JSONObject object = new JSONObject();
        ReadableMapKeySetIterator it = map.keySetIterator();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            // Every ReadableType has a case, and nested maps and arrays are converted recursively.
            switch (map.getType(key)) {
                case Null:
                    object.put(key, JSONObject.NULL);
                    break;
                case Boolean:
                    object.put(key, map.getBoolean(key));
                    break;
                case Number:
                    object.put(key, number(map.getDouble(key)));
                    break;
                case String:
                    object.put(key, map.getString(key));
                    break;
                case Map:
                    object.put(key, toJSONObject(map.getMap(key)));
                    break;
                case Array:
                    object.put(key, toJSONArray(map.getArray(key)));
                    break;
            }
        }
        return object;
    }

    /**
     * Uses the same type rules as toJSONObject, element by element.
     */
    private static JSONArray toJSONArray(ReadableArray array) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < array.size(); i++) {
            switch (array.getType(i)) {
                case Null:
                    result.put(JSONObject.NULL);
                    break;
                case Boolean:
                    result.put(array.getBoolean(i));
                    break;
                case Number:
                    result.put(number(array.getDouble(i)));
                    break;
                case String:
                    result.put(array.getString(i));
                    break;
                case Map:
                    result.put(toJSONObject(array.getMap(i)));
                    break;
                case Array:
                    result.put(toJSONArray(array.getArray(i)));
                    break;
            }
        }
        return result;
    }

    /** JS numbers are doubles: whole ones go on as longs ("3", not "3.0"). */
    private static Object number(double value) {
        // 3.0 becomes 3L and 2.5 stays a double. Infinity and NaN stay doubles (NaN fails the
        // equality), and JSONObject.put rejects them with JSONException.
        return value == Math.rint(value) && !Double.isInfinite(value) ? (Object) (long) value : value;
    }

    /**
     * Integer must be tested before Number: Integer goes as an int, while Long, Double and other
     * numbers go as doubles. Nested maps must have String keys, and any other object goes as its
     * toString().
     */
    public static WritableMap toWritableMap(Map<String, Object> map) {
        WritableMap result = Arguments.createMap();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            String key = entry.getKey();
            if (value == null) {
                result.putNull(key);
            } else if (value instanceof Boolean) {
                result.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                result.putInt(key, (Integer) value);
            } else if (value instanceof Number) {
                result.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Map) {
                result.putMap(key, toWritableMap((Map<String, Object>) value));
            } else if (value instanceof Collection) {
                result.putArray(key, toWritableArray((Collection<?>) value));
            } else {
                result.putString(key, value.toString());
            }
        }
        return result;
    }

    /**
     * Uses the same rules as toWritableMap, keeping the collection's iteration order.
     */
    private static WritableArray toWritableArray(Collection<?> values) {
        WritableArray result = Arguments.createArray();
        for (Object value : values) {
            if (value == null) {
                result.pushNull();
            } else if (value instanceof Boolean) {
                result.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                result.pushInt((Integer) value);
            } else if (value instanceof Number) {
                result.pushDouble(((Number) value).doubleValue());
            } else if (value instanceof Map) {
                result.pushMap(toWritableMap((Map<String, Object>) value));
            } else if (value instanceof Collection) {
                result.pushArray(toWritableArray((Collection<?>) value));
            } else {
                result.pushString(value.toString());
            }
        }
        return result;
    }
}
