/*
 * Passes page lifecycle events from JS to RNManager.handleLifeCycle, together with the current
 * activity and a map holding exactly "router" and "module". getStringObjectMap takes the module
 * from the message, or from the current SCRNBaseActivity's main component name when the message
 * omits it. getPageParams returns that activity's module name and its props as strings.
 */
package com.lanvitor.android.sdk.naughty.module;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.lanvitor.android.sdk.naughty.RNManager;
import com.lanvitor.android.sdk.naughty.activity.SCRNBaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 通知页面生命周期
 */
public class SCCRNLifeCycleBridge extends ReactContextBaseJavaModule {


    public SCCRNLifeCycleBridge(@NonNull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void pageAppear(ReadableMap params, Callback callback) {
        Map<String, Object> paramsMap = getStringObjectMap(params);
        RNManager.handleLifeCycle(getCurrentActivity(), "pageAppear", paramsMap);
    }

    @ReactMethod
    public void pageDisappear(ReadableMap params, Callback callback) {
        Map<String, Object> paramsMap = getStringObjectMap(params);
        RNManager.handleLifeCycle(getCurrentActivity(), "pageDisappear", paramsMap);
    }

    @ReactMethod
    public void getPageParams(ReadableMap params, Callback callback) {
        // When the current activity is not an SCRNBaseActivity, the callback still runs, with an
        // empty map.
        WritableMap writableMap = Arguments.createMap();
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null && currentActivity instanceof SCRNBaseActivity) {
            SCRNBaseActivity currentActi = (SCRNBaseActivity) currentActivity;
            writableMap.putString("module", currentActi.getMainComponentName());
            // 页面参数统一转成字符串
            WritableMap propsMap = Arguments.createMap();
            Map<String, Object> props = currentActi.getProps();
            if (props != null) {
                for (Map.Entry<String, Object> entry : props.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (key != null && value != null) {
                        // Entries with a null key or value are skipped. Others are stringified, so
                        // Boolean true becomes "true".
                        propsMap.putString(key, value.toString());
                    }
                }
                // "props" is added only when getProps() is non-null. It can be an empty map if
                // every entry was skipped.
                writableMap.putMap("props", propsMap);
            }
        }
        callback.invoke(null, writableMap);
    }

    @NonNull
    private Map<String, Object> getStringObjectMap(ReadableMap params) {
        // Both keys are always put, and each defaults to "" when no value is found.
        Map<String, Object> paramsMap = new HashMap<>(2);
        String router = "";
        String module = "";
        if (params.hasKey("router")) {
            router = params.getString("router");
        }
        // 此处不能确保传过来module参数，所以去Activity里面判断
        if (params.hasKey("module")) {
            module = params.getString("module");
        } else {
            // Without a "module" key and without an SCRNBaseActivity, module stays "".
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null && currentActivity instanceof SCRNBaseActivity) {
                SCRNBaseActivity currentActi = (SCRNBaseActivity) currentActivity;
                module = currentActi.getMainComponentName();
            }
        }

        paramsMap.put("router", router);
        paramsMap.put("module", module);
        return paramsMap;
    }

    @Override
    public String getName() {
        return "SCCRNLifeCycleBridge";
    }
}
