/*
 * Gives JS the constants from RNManager.getConstants(), both as the module's constants and through
 * getAppData, which returns every non-null value as a string.
 */
package com.lanvitor.android.sdk.naughty.module;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.lanvitor.android.sdk.naughty.RNManager;

import java.util.Map;

/**
 * <p>
 * 提供常量给 RN
 */
public class SCCRNAppDataBridgeModule extends ReactContextBaseJavaModule {

    public SCCRNAppDataBridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public Map<String, Object> getConstants() {
        return RNManager.getConstants();
    }

    @ReactMethod
    public void getAppData(Callback callback) {
        Map<String, Object> constants = getConstants();
        // A null or empty map is answered with the literal string "{}" rather than a map, so JS
        // receives a string in that case.
        if (constants == null || constants.isEmpty()) {
            callback.invoke(null, "{}");
        } else {
            WritableMap map = Arguments.createMap();
            for (String key : constants.keySet()) {
                Object value = constants.get(key);
                // Null values are dropped. Other values are sent as toString(), so an Integer 3
                // arrives as "3".
                if (value == null) {
                    continue;
                }
                map.putString(key, value.toString());
            }
            // The first callback argument is always null here, and the converted map is the
            // second.
            callback.invoke(null, map);
        }
    }


    @Override
    public String getName() {
        return "SCCRNAppData";
    }
}
