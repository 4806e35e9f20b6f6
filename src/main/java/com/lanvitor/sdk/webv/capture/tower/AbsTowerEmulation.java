/*
 * Base for ITowerEmulation implementations that store one handler of type T per event name.
 * onCreate replaces the map with an empty one; after onDestroy, addT ignores additions and getT
 * returns null until onCreate runs again. A repeated event name replaces the earlier handler.
 */
package com.lanvitor.sdk.webv.capture.tower;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.lanvitor.sdk.webv.capture.tower.interfaces.ITowerEmulation;

import java.util.Map;

public abstract class AbsTowerEmulation<T> implements ITowerEmulation {
    private Map<String, T> mTMap = new ArrayMap<>();

    @Override
    public void onCreate() {
        mTMap = new ArrayMap<>();
    }

    @Override
    public void onDestroy() {
        if (mTMap != null) {
            mTMap.clear();
            mTMap = null;
        }
    }

    protected void addT(String event, T t) {
        // Empty event names and null handlers are silently ignored.
        if (TextUtils.isEmpty(event) || t == null || mTMap == null) return;
        mTMap.put(event, t);
    }

    protected T getT(String event) {
        if (!TextUtils.isEmpty(event) && mTMap != null) {
            return mTMap.get(event);
        }
        return null;
    }
}
