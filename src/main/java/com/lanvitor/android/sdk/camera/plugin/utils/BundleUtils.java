package com.lanvitor.android.sdk.camera.plugin.utils;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Carries a route's parameter map through an intent and back: nested maps travel as nested
 * Bundles and come back as HashMaps.
 */
public class BundleUtils {

    public static Bundle map2Bundle(Map<String, ?> map) {
        Bundle bundle = new Bundle();
        if (map == null) {
            return bundle;
        }
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Map) {
                // Nested maps become nested Bundles. bundle2Map turns them back into HashMaps.
                bundle.putBundle(entry.getKey(), map2Bundle((Map<String, ?>) value));
            } else if (value instanceof Collection) {
                // Any collection is copied into an ArrayList, which is Serializable. It comes back
                // as that list, not as its original type.
                bundle.putSerializable(entry.getKey(), new ArrayList<>((Collection<?>) value));
            } else if (value == null || value instanceof Serializable) {
                bundle.putSerializable(entry.getKey(), (Serializable) value);
            }
        }
        return bundle;
    }

    public static HashMap<String, Object> bundle2Map(Bundle bundle) {
        HashMap<String, Object> map = new HashMap<>();
        if (bundle == null) {
            return map;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            map.put(key, value instanceof Bundle ? bundle2Map((Bundle) value) : value);
        }
        return map;
    }
}
