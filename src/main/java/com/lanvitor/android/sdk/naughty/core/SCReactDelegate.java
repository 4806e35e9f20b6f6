package com.lanvitor.android.sdk.naughty.core;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.ReactDelegate;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;

import java.lang.reflect.Field;

/**
 * A ReactDelegate whose root view can be set before the app starts in it (React Native 0.61's
 * ReactDelegate keeps it private).
 */
public class SCReactDelegate extends ReactDelegate {

    public SCReactDelegate(Activity activity, ReactNativeHost reactNativeHost, String appKey, Bundle launchOptions) {
        super(activity, reactNativeHost, appKey, launchOptions);
    }

    public void setReactRootView(ReactRootView rootView) {
        try {
            // This depends on the private field's name. If that field is renamed or missing, the
            // call throws IllegalStateException.
            Field field = ReactDelegate.class.getDeclaredField("mReactRootView");
            field.setAccessible(true);
            field.set(this, rootView);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
