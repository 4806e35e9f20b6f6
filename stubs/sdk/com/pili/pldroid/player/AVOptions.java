// Stand-in for the Qiniu PLDroidPlayer SDK's AVOptions (not served): player options by name.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {
    private final Map<String, Integer> mIntegers = new HashMap<>();

    public void setInteger(String name, int value) {
        mIntegers.put(name, value);
    }

    public int getInteger(String name, int defaultValue) {
        Integer value = mIntegers.get(name);
        return value == null ? defaultValue : value;
    }
}
