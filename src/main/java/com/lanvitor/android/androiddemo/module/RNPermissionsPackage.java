/*
 * Registers the community permissions native module with React Native: createNativeModules
 * supplies one RNPermissionsModule bound to the given context, and no view managers are
 * contributed.
 */
package com.lanvitor.android.androiddemo.module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.reactnativecommunity.rnpermissions.RNPermissionsModule;

import java.util.Collections;
import java.util.List;

public class RNPermissionsPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Returns an immutable one-element list holding a fresh module for the context passed in.
        return Collections.<NativeModule>singletonList(new RNPermissionsModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
