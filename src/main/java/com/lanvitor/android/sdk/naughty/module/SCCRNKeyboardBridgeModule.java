package com.lanvitor.android.sdk.naughty.module;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;

/**
 * <p>
 * 收起当前页面的软键盘
 */
public class SCCRNKeyboardBridgeModule extends ReactContextBaseJavaModule {

    public SCCRNKeyboardBridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void hideKeyboard(ReadableMap message, final Callback callback) {
        final Activity activity = getCurrentActivity();
        // With no current activity the callback is never called, so JS gets no answer.
        if (activity == null) {
            return;
        }
        // The focused view and the input method are only touched on the UI thread.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View focus = activity.getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // This is false when nothing has focus or the keyboard was not hidden.
                boolean hidden = focus != null && imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                if (callback != null) {
                    // The callback is error-first: a null error, then whether the keyboard was
                    // hidden.
                    callback.invoke(null, hidden);
                }
            }
        });
    }

    @Override
    public String getName() {
        return "SCCRNKeyboardBridge";
    }
}
