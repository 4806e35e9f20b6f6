/*
 * Holds a car id and a share URL in a process-wide static map, so one part of the share flow can
 * set them and another can read or clear them later. Values last until they are removed or the
 * process ends.
 */
package com.lanvitor.android.sdk.pureshare.open.tool;

import androidx.collection.ArrayMap;

import java.util.Map;

/**
 * 描述:缓存分享Vm数据（内存缓存）
 */

public class CacheDataUtil {
    private static final String KEY_CAR_ID = "carId";
    private static final String KEY_SHARE_URL = "shareUrl";
    private static Map<String, String> sData = new ArrayMap<>(10);

    public static void setCachedCarId(String carId) {
        sData.put(KEY_CAR_ID, carId);
    }

    /**
     * Returns an empty string only when the key was never set or was removed; a stored null comes
     * back as null.
     */
    public static String getCachedCarId() {
        return sData.containsKey(KEY_CAR_ID) ?
                sData.get(KEY_CAR_ID) :
                "";
    }

    public static void removeCachedCarId() {
        if (sData.containsKey(KEY_CAR_ID)) {
            sData.remove(KEY_CAR_ID);
        }
    }

    public static void setCachedShareUrl(String shareUrl) {
        sData.put(KEY_SHARE_URL, shareUrl);
    }

    public static String getCachedShareUrl() {
        return sData.containsKey(KEY_SHARE_URL) ?
                sData.get(KEY_SHARE_URL) :
                "";
    }

    public static void removeCachedShareUrl() {
        if (sData.containsKey(KEY_SHARE_URL)) {
            sData.remove(KEY_SHARE_URL);
        }
    }
}
