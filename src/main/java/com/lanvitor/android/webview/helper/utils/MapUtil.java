/*
 * Lenient readers for loosely typed maps such as parsed bridge payloads. Each looks up a key and
 * returns the value only when its runtime type fits, and otherwise a fallback. The map itself must
 * not be null.
 */
package com.lanvitor.android.webview.helper.utils;

import java.util.ArrayList;
import java.util.Map;

public final class MapUtil
{
    /**
     * A Double is truncated toward zero (2.9 gives 2, -2.9 gives -2) and a Long keeps its low 32
     * bits; any other type, such as the String "5", yields def.
     */
    public static int optInt(Map map, String key, int def) {
        int result = def;
        Object obj = map.get(key);
        if (obj != null) {
            if (obj instanceof Integer) {
                int i = (Integer) obj;
                result = i;
            } else if (obj instanceof Double) {
                double d = (Double) obj;
                result = (int) d;
            } else if(obj instanceof Long){
                long l = (Long) obj;
                result = (int) l;
            }
        }
        return result;
    }

    public static String optString(Map map, String key, String def) {
        String result = def;
        Object obj = map.get(key);
        if(obj != null && obj instanceof String) {
            result = (String) obj;
        }
        return result;
    }

    /**
     * Never returns null: a missing or non-ArrayList value yields a new empty list, while a match
     * returns the stored list itself.
     */
    public static ArrayList optArrayList(Map map, String key) {
        Object obj = map.get(key);
        ArrayList result = null;
        if(obj != null && obj instanceof ArrayList) {
            result = ((ArrayList) obj);
        }
        if(null == result) {
            result = new ArrayList();
        }

        return result;
    }

    /**
     * Unlike optArrayList, returns null when the key is missing or its value is not a Map.
     */
    public static Map<Object, Object> optMap(Map map, String key) {
        Object obj = map.get(key);
        Map<Object, Object> result = null;
        if(obj != null && obj instanceof Map) {
            result = ((Map<Object,Object>) obj);
        }
        return result;
    }
}
