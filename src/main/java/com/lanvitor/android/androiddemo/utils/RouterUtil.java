/*
 * Bridges router calls to React Native. rnCall resolves a URL through Router, runs the resulting
 * Callable and passes its result map back to the JavaScript callback as a WritableMap. The
 * conversion walks the value tree recursively. putIntoMap and putIntoArray handle nulls, strings,
 * booleans, common numbers, Java arrays, collections and maps directly. Anything else goes to
 * Gson, whose JSON tree is then copied by putJsonElementIntoMap and putJsonElementIntoArray. Map
 * keys must be Strings throughout, since every map is treated as Map<String, ?>.
 */
package com.lanvitor.android.androiddemo.utils;

import android.app.Activity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lanvitor.android.router.core.Callable;
import com.lanvitor.android.router.core.ExceptionCallable;
import com.lanvitor.android.router.core.Router;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class RouterUtil {

    public static void rnCall(Activity context, String url, Callback callback) {
        // When parsing yields an ExceptionCallable, nothing is called and the callback is never
        // invoked, so the JavaScript side gets no reply for that URL.
        Callable call = Router.parse(url);
        if (!(call instanceof ExceptionCallable)) {
            // Conversion happens inside the result listener, so it runs whenever the Callable
            // reports back rather than at this point.
            call.call(context, result -> {
                final WritableMap map = toWritableMap(result);
                // The first callback argument is left null and the converted map goes second.
                callback.invoke(null, map);
            });
        }
    }

    /**
     * Each entry goes through putIntoMap, so nested maps, arrays and objects are converted
     * recursively. A key that is not a String fails with ClassCastException.
     */
    private static WritableMap toWritableMap(Map<String, ?> map) {
        final WritableMap writableMap = Arguments.createMap();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            putIntoMap(writableMap, entry.getKey(), entry.getValue());
        }
        return writableMap;
    }

    private static WritableArray toWritableArray(Collection<?> collection) {
        final WritableArray writableArray = Arguments.createArray();
        for (Object object : collection) {
            putIntoArray(writableArray, object);
        }
        return writableArray;
    }

    private static void putIntoMap(WritableMap map, String key, Object object) {
        // Checks run in order and the first match wins. Double and Integer map to native numbers,
        // but a Long is sent as its decimal string: 9007199254740993L arrives as
        // "9007199254740993" instead of a double that would round it. Float, Short and other
        // number types match none of these checks and fall through to the Gson branch at the end.
        if (object == null) {
            // null
            map.putNull(key);
        } else if ( object instanceof String) {
            // String
            map.putString(key, (String) object);
        } else if (object instanceof Boolean) {
            // Boolean
            map.putBoolean(key, (Boolean) object);
        } else if (object instanceof Double) {
            // Number
            map.putDouble(key, (Double) object);
        } else if (object instanceof Integer) {
            // Number
            map.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            // Number
            map.putString(key, String.valueOf(object));
        } else if (object.getClass().isArray()) {
            // Array
            final WritableArray array = Arguments.createArray();
            // java.lang.reflect.Array reads primitive and object arrays alike, boxing primitives,
            // so int[]{1, 2} pushes two Integers and becomes [1, 2].
            final int length = Array.getLength(object);
            for (int i = 0; i < length; i++) {
                putIntoArray(array, Array.get(object, i));
            }
            map.putArray(key, array);
        } else if (object instanceof Collection) {
            // Array
            map.putArray(key, toWritableArray((Collection<?>) object));
        } else if (object instanceof Map) {
            // Object
            map.putMap(key, toWritableMap((Map<String, ?>) object));
        } else {
            // Any other object is serialized by Gson into a JSON tree, field by field, and that
            // tree is copied in. Gson omits null fields by default, so such keys are absent rather
            // than null.
            putJsonElementIntoMap(map, key, new Gson().toJsonTree(object));
        }
    }

    /**
     * Mirrors putIntoMap for Gson trees. Numbers stored as Integer stay ints; any other number,
     * such as a long field holding 5, becomes the double 5.0, unlike the string used for a Long
     * passed directly.
     */
    private static void putJsonElementIntoMap(WritableMap map, String key, JsonElement element) {
        if (element.isJsonNull()) {
            // null
            map.putNull(key);
        } else if (element.isJsonObject()) {
            // Object
            final JsonObject object = element.getAsJsonObject();
            final WritableMap innerMap = Arguments.createMap();
            for (Map.Entry<String, JsonElement> entry: object.entrySet()) {
                putJsonElementIntoMap(innerMap, entry.getKey(), entry.getValue());
            }
            map.putMap(key, innerMap);
        } else if (element.isJsonArray()) {
            // Array
            final JsonArray array = element.getAsJsonArray();
            final WritableArray writableArray = Arguments.createArray();
            for (int i = 0, length = array.size(); i < length; i++) {
                putJsonElementIntoArray(writableArray, array.get(i));
            }
            map.putArray(key, writableArray);
        } else if (element.isJsonPrimitive()) {
            final JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                // Boolean
                map.putBoolean(key, primitive.getAsBoolean());
            } else if (primitive.isNumber()) {
                // Number
                final Number number = primitive.getAsNumber();
                if (number instanceof Integer) {
                    map.putInt(key, number.intValue());
                } else {
                    map.putDouble(key, number.doubleValue());
                }
            } else {
                // String
                map.putString(key, primitive.getAsString());
            }
        }
    }

    /**
     * Same rules as putJsonElementIntoMap, but appends each value to the array instead of storing
     * it under a key.
     */
    private static void putJsonElementIntoArray(WritableArray array, JsonElement element) {
        if (element.isJsonNull()) {
            // null
            array.pushNull();
        } else if (element.isJsonObject()) {
            // Object
            final JsonObject object = element.getAsJsonObject();
            final WritableMap innerMap = Arguments.createMap();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                putJsonElementIntoMap(innerMap, entry.getKey(), entry.getValue());
            }
            array.pushMap(innerMap);
        } else if (element.isJsonArray()) {
            // Array
            final JsonArray jsonArray = element.getAsJsonArray();
            final WritableArray writableArray = Arguments.createArray();
            for (int i = 0, length = jsonArray.size(); i < length; i++) {
                putJsonElementIntoArray(writableArray, jsonArray.get(i));
            }
            array.pushArray(writableArray);
        } else if (element.isJsonPrimitive()) {
            final JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                // Boolean
                array.pushBoolean(primitive.getAsBoolean());
            } else if (primitive.isNumber()) {
                // Number
                final Number number = primitive.getAsNumber();
                if (number instanceof Integer) {
                    array.pushInt(number.intValue());
                } else {
                    array.pushDouble(number.doubleValue());
                }
            } else {
                // String
                array.pushString(primitive.getAsString());
            }
        }
    }

    /**
     * Array counterpart of putIntoMap, with the same order of checks, including Long as a decimal
     * string. Nested arrays recurse through this method and nested maps through toWritableMap.
     */
    private static void putIntoArray(WritableArray array, Object object) {
        if (object == null) {
            // null
            array.pushNull();
        } else if (object instanceof String) {
            // String
            array.pushString((String) object);
        } else if (object instanceof Boolean) {
            // Boolean
            array.pushBoolean((Boolean) object);
        } else if (object instanceof Double) {
            // Number
            array.pushDouble((Double) object);
        } else if (object instanceof Integer) {
            // Number
            array.pushInt((Integer) object);
        } else if (object instanceof Long) {
            // Number
            array.pushString(String.valueOf(object));
        } else if (object.getClass().isArray()) {
            // Array
            final WritableArray newArray = Arguments.createArray();
            final int length = Array.getLength(object);
            for (int i = 0; i < length; i++) {
                putIntoArray(newArray, Array.get(object, i));
            }
            array.pushArray(newArray);
        } else if (object instanceof Collection) {
            // Array
            array.pushArray(toWritableArray((Collection<?>) object));
        } else if (object instanceof Map) {
            // Object
            array.pushMap(toWritableMap((Map<String, ?>) object));
        } else {
            putJsonElementIntoArray(array, new Gson().toJsonTree(object));
        }
    }
}
