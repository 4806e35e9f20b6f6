/*
 * Holds downloaded keys in three process-wide static maps, one each for TPKs, PIKs and MACs, keyed
 * by the names that come from the server. Each setter creates its map lazily and merges entries
 * from a JSON array of one-entry objects. The getters for a map throw NullPointerException until
 * its setter has run once, while containsPik tolerates a missing map.
 */
package com.fenvetix.cashier.device;

import com.fenvetix.cashier.util.AppLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyStore2 {

    private static Map<String, String> tpkMap;
    private static Map<String, String> pikMap;
    private static Map<String, String> macMap;

    public static String getTpk(String pinPadId) {
        return tpkMap.get(pinPadId);
    }

    public static String getPik(String cardType) {
        return pikMap.get(cardType);
    }

    public static String getMac(String cardType) {
        return macMap.get(cardType);
    }

    public static boolean containsPik(String cardType) {
        return pikMap != null && pikMap.containsKey(cardType);
    }

    /**
     * Only the first key of each object is used; for example, {"K1":"ABCD"} stores K1 → ABCD. A
     * repeated key overwrites the earlier value. A JSONException on one element is logged and that
     * element is skipped. A non-String value throws ClassCastException, and an empty object throws
     * NoSuchElementException; neither is caught here.
     */
    private static void fillMap(Map<String, String> keyMap, JSONArray keys) {
        for (int i = 0; i < keys.length(); i++) {
            try {
                JSONObject jsonObject = keys.getJSONObject(i);
                Iterator iterator = jsonObject.keys();
                String key = (String) iterator.next();

                keyMap.put(key, (String) jsonObject.get(key));

            } catch (JSONException e) {
                AppLogger.getInstance().logError(e);
            }
        }
    }

    /**
     * Entries are merged into the existing map and never replace it, so keys from a previous
     * download stay unless clear runs first.
     */
    public static void setTpks(JSONArray keys) {

        if (tpkMap == null) {
            tpkMap = new HashMap<>();
        }

        fillMap(tpkMap, keys);
    }

    public static void setPiks(JSONArray keys) {

        if (pikMap == null) {
            pikMap = new HashMap<>();
        }

        fillMap(pikMap, keys);
    }

    public static void setMacs(JSONArray keys) {

        if (macMap == null) {
            macMap = new HashMap<>();
        }

        fillMap(macMap, keys);
    }

    /**
     * The maps are emptied but kept, so after clear the getters return null instead of throwing.
     */
    public static void clear() {
        if (tpkMap != null && !tpkMap.isEmpty()) {
            tpkMap.clear();
        }

        if (pikMap != null && !pikMap.isEmpty()) {
            pikMap.clear();
        }

        if (macMap != null && !macMap.isEmpty()) {
            macMap.clear();
        }
    }
}
