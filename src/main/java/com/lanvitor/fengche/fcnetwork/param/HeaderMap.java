package com.lanvitor.fengche.fcnetwork.param;

import androidx.collection.ArrayMap;

/**
 * Header names and values to send with every request; andValue chains.
 */
public class HeaderMap extends ArrayMap<String, String> {

    public static HeaderMap getInstance() {
        return new HeaderMap();
    }

    /**
     * Replaces any value already under key; returns this so calls chain.
     */
    public HeaderMap andValue(String key, String value) {
        put(key, value);
        return this;
    }
}
