/*
 * Removes pages before opening a new one through SCCRNOpenVCBridgeModule.openVC. One method
 * finishes only the current activity; the other relaunches the current activity's class with
 * clear-top flags.
 */
package com.lanvitor.android.sdk.naughty.module;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

/**
 * <p>
 * 弹出一次或者全部 VC 然后打开新的 VC过去
 */
public class SCCRNPopAndPushVCBridge extends ReactContextBaseJavaModule {

    public SCCRNPopAndPushVCBridge(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void popAndPushVCBridge(ReadableMap message, Callback successBack) {
        final Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            // If no activity is current afterwards, openVC defers the open until the next resume.
            currentActivity.finish();
        }
        SCCRNOpenVCBridgeModule.openVC(getReactApplicationContext(), message, successBack);
    }

    @ReactMethod
    public void popAllAndPushVCBridge(ReadableMap message, Callback successBack) {
        final Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            Intent i = new Intent(currentActivity, currentActivity.getClass());
            // CLEAR_TOP together with SINGLE_TOP finishes the activities above the existing
            // instance of this class and delivers the intent to it, rather than creating a new
            // instance.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            currentActivity.startActivity(i);

            // This runs only when an activity is current. Otherwise nothing opens and the callback
            // is not used.
            SCCRNOpenVCBridgeModule.openVC(getReactApplicationContext(), message, successBack);
        }
    }

    @Override
    public String getName() {
        return "SCCRNPopAndPushVCBridge";
    }
}
