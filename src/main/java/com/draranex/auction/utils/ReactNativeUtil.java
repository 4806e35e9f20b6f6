/*
 * Converts Java maps, collections and arrays into React Native bridge maps and arrays by walking
 * them recursively. toWritableMap and toWritableArray create the container and call putIntoMap or
 * putIntoArray for each element; those helpers share one type ladder and call back into the public
 * methods for nested collections and maps. Values with no direct bridge type become JSON strings
 * produced by Gson.
 */
package com.draranex.auction.utils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 提供将Java对象转化为ReactNative对象的方法类
 *
 */

public final class ReactNativeUtil {
    private ReactNativeUtil() {
        throw new UnsupportedOperationException();
    }

    /**
     * 将Java的集合类型转化为ReactNative总的索引列表
     * @param list Java的集合类型
     * @return React-Native的索引列表
     */
    public static WritableArray toWritableArray(Collection<?> list) {
        // A null list throws NullPointerException in the loop; an empty one gives an empty array.
        WritableArray writableArray = Arguments.createArray();
        for (Object object : list) {
            putIntoArray(writableArray, object);
        }
        return writableArray;
    }

    /**
     * 将Java的Map转化为ReactNative中的Map
     * @param map Java的Map
     * @return React-Native的Map
     */
    public static WritableMap toWritableMap(Map<String, ?> map) {
        WritableMap writableMap = Arguments.createMap();
        // Keys are copied as given; a null key is passed straight to the bridge map.
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            putIntoMap(writableMap, entry.getKey(), entry.getValue());
        }
        return writableMap;
    }

    // 将Java的键和对象写入到ReactNative的Map中
    private static void putIntoMap(WritableMap writableMap, String key, Object object) {
        // Order matters: specific types are tested first, null is tested before isArray (getClass
        // on null would throw), and Gson is the last resort for any other object.
        if (object instanceof CharSequence) {
            writableMap.putString(key, object.toString());
        } else if (object instanceof Boolean) {
            writableMap.putBoolean(key, (boolean) object);
        } else if (object instanceof Double) {
            // A Float is widened to double, so 0.1f arrives as about 0.10000000149.
            writableMap.putDouble(key, ((Number) object).doubleValue());
        } else if (object instanceof Float) {
            writableMap.putDouble(key, ((Number) object).doubleValue());
        } else if (object instanceof Integer) {
            // Only Integer maps to int; Short and Byte fall through to the Gson branch, so a Short
            // 7 becomes the string "7".
            writableMap.putInt(key, (int) object);
        } else if (object instanceof Long) {
            // A Long becomes its decimal string because the bridge map has no long type and a
            // double keeps only 53 bits, so 9007199254740993L stays exact.
            writableMap.putString(key, object.toString());
        } else if (null == object) {
            writableMap.putNull(key);
        } else if (object.getClass().isArray()) {
            // java.lang.reflect.Array reads primitive arrays such as int[] too, boxing each
            // element before it goes through putIntoArray.
            WritableArray writableArray = Arguments.createArray();
            int length = Array.getLength(object);
            for (int i = 0; i < length; ++i) {
                Object itemObject = Array.get(object, i);
                putIntoArray(writableArray, itemObject);
            }
            writableMap.putArray(key, writableArray);
        } else if (object instanceof Collection) {
            writableMap.putArray(key, toWritableArray((Collection<?>) object));
        } else if (object instanceof Map) {
            // Unchecked cast: a nested map whose keys are not strings fails with
            // ClassCastException when its entries are read.
            writableMap.putMap(key, toWritableMap((Map<String, ?>) object));
        } else {
            // Creates a new Gson for each fallback value; a bean reaches JS as JSON text, not as
            // an object.
            writableMap.putString(key, new Gson().toJson(object));
        }
    }

    // 将Java的对象写入到ReactNative的索引列表中
    private static void putIntoArray(WritableArray writableArray, Object object) {
        // Uses the same type ladder as putIntoMap, so map values and array elements convert the
        // same way.
        if (object instanceof CharSequence) {
            writableArray.pushString(object.toString());
        } else if (object instanceof Boolean) {
            writableArray.pushBoolean((boolean) object);
        } else if (object instanceof Double) {
            writableArray.pushDouble(((Number) object).doubleValue());
        } else if (object instanceof Float) {
            writableArray.pushDouble(((Number) object).doubleValue());
        } else if (object instanceof Integer) {
            writableArray.pushInt((int) object);
        } else if (object instanceof Long) {
            writableArray.pushString(object.toString());
        } else if (null == object) {
            writableArray.pushNull();
        } else if (object.getClass().isArray()) {
            WritableArray writableArray2 = Arguments.createArray();
            int length = Array.getLength(object);
            for (int i = 0; i < length; ++i) {
                putIntoArray(writableArray2, Array.get(object, i));
            }
            writableArray.pushArray(writableArray2);
        } else if (object instanceof Collection) {
            writableArray.pushArray(toWritableArray((Collection<?>) object));
        } else if (object instanceof Map) {
            writableArray.pushMap(toWritableMap((Map<String, ?>) object));
        } else {
            writableArray.pushString(new Gson().toJson(object));
        }
    }
}
