/*
 * Gives JS the string map from RNManager.getInstance().handleHost(), copied into a new HashMap as
 * module constants and converted to a WritableMap by getHostData.
 */
package com.lanvitor.android.sdk.naughty.module;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.lanvitor.android.sdk.naughty.RNManager;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * <p>
 * 提供对 Host 数据的访问
 */
public class SCCRNHostDataBridgeModule extends ReactContextBaseJavaModule {


    public SCCRNHostDataBridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);

    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> map = new HashMap<>();
        // The constants are a new HashMap, separate from the map that handleHost returns.
        map.putAll(RNManager.getInstance().handleHost());
        return map;
    }

    @ReactMethod
    public void getHostData(Callback callback) {
        // Without a context, the method returns without invoking the callback.
        if (getReactApplicationContext() == null) {
            return;
        }

        WritableMap map = Arguments.createMap();
        Map<String, String> params = RNManager.getInstance().handleHost();
        if (params == null || params.isEmpty()) {
            // Empty host data replies with an empty map.
            callback.invoke(null, map);
            return;
        }
        for (String s : params.keySet()) {
            String value = params.get(s);
            // Null values are skipped. Other strings are copied unchanged.
            if (value == null) {
                continue;
            }
            map.putString(s, value);
        }
        callback.invoke(null, map);
    }

    @Override
    public String getName() {
        return "SCCRNHostData";
    }
}
