package com.lanvitor.android.sdk.naughty.module;

import com.facebook.react.bridge.ReactApplicationContext;

/**
 * The module bridge of SCCBridgePackage: routes a module's request and sends the result back as
 * the event "SCCRNModuleEventEmitter" (SCCRNModuleSendEventBridge does the work).
 */
public class SCCRNModuleBridgeModule extends SCCRNModuleSendEventBridge {

    public SCCRNModuleBridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }
}
