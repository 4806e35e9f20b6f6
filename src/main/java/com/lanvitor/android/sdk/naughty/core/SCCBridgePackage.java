/*
 * Registers nine bridge native modules with React Native, each built from the same
 * ReactApplicationContext; it adds no view managers and no JS modules.
 */
package com.lanvitor.android.sdk.naughty.core;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.lanvitor.android.sdk.naughty.module.SCCRNAppDataBridgeModule;
import com.lanvitor.android.sdk.naughty.module.SCCRNControlBridgeModule;
import com.lanvitor.android.sdk.naughty.module.SCCRNHostDataBridgeModule;
import com.lanvitor.android.sdk.naughty.module.SCCRNKeyboardBridgeModule;
import com.lanvitor.android.sdk.naughty.module.SCCRNLifeCycleBridge;
import com.lanvitor.android.sdk.naughty.module.SCCRNModuleSendEventBridge;
import com.lanvitor.android.sdk.naughty.module.SCCRNOpenVCBridgeModule;
import com.lanvitor.android.sdk.naughty.module.SCCRNPopAndPushVCBridge;
import com.lanvitor.android.sdk.naughty.module.SCCRNShareBridgeModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SCCBridgePackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // 这里注册NativeModule
    List<NativeModule> modules = new ArrayList<>(12);

    // Each module receives the context, so it can reach the React instance it belongs to.
    modules.add(new SCCRNAppDataBridgeModule(reactContext));
    modules.add(new SCCRNControlBridgeModule(reactContext));
    modules.add(new SCCRNOpenVCBridgeModule(reactContext));
    modules.add(new SCCRNShareBridgeModule(reactContext));
    modules.add(new SCCRNModuleSendEventBridge(reactContext));
    modules.add(new SCCRNPopAndPushVCBridge(reactContext));
    modules.add(new SCCRNKeyboardBridgeModule(reactContext));
    modules.add(new SCCRNLifeCycleBridge(reactContext));
    modules.add(new SCCRNHostDataBridgeModule(reactContext));

    return modules;
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // 这里注册ViewManager （Java写的原生视图组件）
    return Collections.emptyList();
  }

  public List<Class<? extends JavaScriptModule>> createJSModules() {
    return Collections.emptyList();
  }

}
