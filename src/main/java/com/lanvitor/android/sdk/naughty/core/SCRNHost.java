package com.lanvitor.android.sdk.naughty.core;

import android.app.Application;

import com.facebook.hermes.reactexecutor.HermesExecutorFactory;
import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptExecutorFactory;
import com.facebook.react.common.LifecycleState;
import com.lanvitor.android.sdk.naughty.exception.SCExceptionManager;

/**
 * The container's ReactNativeHost: a bytecode bundle runs on Hermes, and errors of native
 * modules go to SCExceptionManager.
 */
public abstract class SCRNHost extends ReactNativeHost {

    protected SCRNHost(Application application) {
        super(application);
    }

    /**
     * @return whether the bundle is Hermes bytecode (.hbc)
     */
    protected boolean isByteCodeBundle() {
        // Override this to return true to run the bundle on Hermes.
        return false;
    }

    @Override
    protected JavaScriptExecutorFactory getJavaScriptExecutorFactory() {
        // Null leaves the choice of JavaScript engine to ReactInstanceManagerBuilder's default.
        return isByteCodeBundle() ? new HermesExecutorFactory() : null;
    }

    @Override
    protected ReactInstanceManager createReactInstanceManager() {
        // SCExceptionManager is set as the handler for errors thrown by native module calls.
        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setJSMainModulePath(getJSMainModuleName())
                .setUseDeveloperSupport(getUseDeveloperSupport())
                .setRedBoxHandler(getRedBoxHandler())
                .setJavaScriptExecutorFactory(getJavaScriptExecutorFactory())
                .setUIImplementationProvider(getUIImplementationProvider())
                .setJSIModulesPackage(getJSIModulePackage())
                .setNativeModuleCallExceptionHandler(new SCExceptionManager())
                .setInitialLifecycleState(LifecycleState.BEFORE_CREATE);
        // Packages are added in the order getPackages returns them.
        for (ReactPackage reactPackage : getPackages()) {
            builder.addPackage(reactPackage);
        }
        // A bundle file wins over the asset. With neither, assertNotNull throws and no manager is
        // built.
        String jsBundleFile = getJSBundleFile();
        if (jsBundleFile != null) {
            builder.setJSBundleFile(jsBundleFile);
        } else {
            builder.setBundleAssetName(Assertions.assertNotNull(getBundleAssetName()));
        }
        return builder.build();
    }
}
