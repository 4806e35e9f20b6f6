/*
 * Lets JS close the current activity or pass data back to native. SCCRNTriggleCallBack reads a
 * callback id from the activity's launch intent and hands it to RNManager.handleData, together
 * with the message converted into plain Java maps and lists. parseReadableMap and
 * parseReadableArray call each other to convert nested values.
 */
package com.lanvitor.android.sdk.naughty.module;

import android.app.Activity;
import android.support.v4.util.ArrayMap;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.lanvitor.android.sdk.naughty.RNManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 提供 RN 调用 native 功能
 */
public class SCCRNControlBridgeModule extends ReactContextBaseJavaModule {

    public SCCRNControlBridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void SCCRNCloseView(ReadableMap mapMessage, Callback successBack) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            currentActivity.finish();
        }
    }

    @ReactMethod
    public void SCCRNTriggleCallBack(ReadableMap message, Callback successBack) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            // The id comes from the "KEY_CALLBACK_ID" intent extra and is 0 when that extra is
            // missing.
            int callbackId = currentActivity.getIntent().getIntExtra("KEY_CALLBACK_ID", 0);
            RNManager.handleData(callbackId, parseReadableMap(message));
        }
    }


    private Map<String, Object> parseReadableMap(ReadableMap map) {

        // A null map and an empty map both give an empty map of capacity 0.
        if (map == null) {
            return new ArrayMap<>(0);
        }
        ReadableMapKeySetIterator it = map.keySetIterator();
        if (!it.hasNextKey()) {
            return new ArrayMap<>(0);
        }

        Map<String, Object> param = new ArrayMap<>(16);
        while (it.hasNextKey()) {
            String key = it.nextKey();

            ReadableType type = map.getType(key);
            switch (type) {
                case Boolean:
                    param.put(key, map.getBoolean(key));
                    break;
                case Number:
                    // Every number becomes a Double, so a JS 3 arrives as 3.0.
                    param.put(key, map.getDouble(key));
                    break;
                case String:
                    param.put(key, map.getString(key));
                    break;
                case Map:
                    // Nested maps recurse, so the result mirrors the JS object's nesting.
                    param.put(key, parseReadableMap(map.getMap(key)));
                    break;
                case Array:
                    param.put(key, parseReadableArray(map.getArray(key)));
                    break;
                // Null entries fall through here, so their keys are missing from the result
                // instead of mapping to null.
                default:
                    break;
            }
        }
        return param;
    }

    private List parseReadableArray(ReadableArray array) {
        if (array == null || array.size() == 0) {
            return new ArrayList();
        }
        // An untyped list, because elements of different types can be mixed.
        List list = new ArrayList(16);
        for (int i = 0; i < array.size(); i++) {
            ReadableType type = array.getType(i);
            switch (type) {
                case Boolean:
                    list.add(array.getBoolean(i));
                    break;
                case Number:
                    list.add(array.getDouble(i));
                    break;
                case String:
                    list.add(array.getString(i));
                    break;
                case Map:
                    list.add(parseReadableMap(array.getMap(i)));
                    break;
                case Array:
                    list.add(parseReadableArray(array.getArray(i)));
                    break;
                // Null elements are skipped, so later elements move down. For example, [1, null,
                // "a"] becomes [1.0, "a"].
                default:
                    break;
            }
        }
        return list;
    }

    @Override
    public String getName() {
        return "SCCRNControlBridge";
    }
}
