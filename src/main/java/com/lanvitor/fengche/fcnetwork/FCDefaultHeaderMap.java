/*
 * Holds the one global default header map that HeaderInterceptor reads on every request, and
 * merges caller-supplied entries into it.
 */
package com.lanvitor.fengche.fcnetwork;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.lanvitor.fengche.fcnetwork.param.HeaderMap;

/**
 * Description: 默认头部信息的全局存放
 */

 class FCDefaultHeaderMap {

    private static final HeaderMap DEFAULT_MAP_HEADER = HeaderMap.getInstance();

    static HeaderMap getDefaultInstance() {
        return DEFAULT_MAP_HEADER;
    }

    /**
     * Null or empty input is ignored; otherwise each entry is passed to andValue on the shared
     * map.
     */
    static void registerMapValue(@Nullable ArrayMap<String, String> headerMap) {
        if (headerMap != null && !headerMap.isEmpty()) {
            for (String key : headerMap.keySet()) {
                getDefaultInstance().andValue(key, headerMap.get(key));
            }
        }
    }
}
