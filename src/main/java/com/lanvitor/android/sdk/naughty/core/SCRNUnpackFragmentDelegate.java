/*
 * Runs a React Native screen in a fragment by loading a common bundle from assets through the host
 * and then a bundle file from mBundlePath into the same context. loadApp creates the root view,
 * registers a one-shot listener and starts building the context in the background. When the
 * context is ready, the listener loads the file bundle and starts the application in that root
 * view.
 */
package com.lanvitor.android.sdk.naughty.core;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;
import com.lanvitor.android.sdk.naughty.RNManager;
import com.lanvitor.android.sdk.naughty.activity.SCReactFragment;

import java.util.List;

public class SCRNUnpackFragmentDelegate extends SCRNBaseFragmentDelegate {
    // 默认的assets资源的bundle
    public static final String ASSET_PATH_UNPACK_COMMON_PACKAGE = "bundle/common/index.android.common.61.bundle";
    /**
     * Asset paths of the common bundle; getBundleAssetName picks the .hbc path when
     * isByteCodeBundle is set and the plain one otherwise.
     */
    public static final String ASSET_PATH_UNPACK_COMMON_PACKAGE_NATIVE = "bundle/common/index.android.common.61.bundle.hbc";

    public SCRNUnpackFragmentDelegate(SCReactFragment fragment,
                                      String mainComponentName,
                                      String props,
                                      String bundlePath) {
        super(fragment, mainComponentName, props, bundlePath);
    }


    @Override
    protected ReactNativeHost createReactNativeHost() {
        // override 这个方法，建立ReactNativeHost的真实实现
        return new SCRNHost(RNManager.getApplication()) {
            @Override
            public boolean getUseDeveloperSupport() {
                return RNManager.isDev();
            }

            @Override
            protected List<ReactPackage> getPackages() {
                return RNManager.getReactPackages();
            }

            @Override
            protected String getBundleAssetName() {
                return SCRNUnpackFragmentDelegate.this.isByteCodeBundle ? ASSET_PATH_UNPACK_COMMON_PACKAGE_NATIVE : ASSET_PATH_UNPACK_COMMON_PACKAGE;
            }

            @Override
            protected boolean isByteCodeBundle() {
                return SCRNUnpackFragmentDelegate.this.isByteCodeBundle;
            }
        };
    }

    @Override
    public void loadApp() {
        loadApp(getMainComponentName());
    }

    @Override
    public void loadApp(String appKey) {
        // A root view that is already set means an app was started, so a second call throws
        // instead of creating another view.
        if (mReactDelegate.getReactRootView() != null) {
            throw new IllegalStateException("Cannot loadApp while app is already running.");
        }
        // The root view is set before the listener is added because the listener later starts the
        // application in it.
        mReactDelegate.setReactRootView(createRootView());

        // The listener removes itself when it first runs, so a later context initialization does
        // not run this code again.
        mReactNativeHost.getReactInstanceManager().addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
            @Override
            public void onReactContextInitialized(ReactContext context) {
                // The bundle path serves as both file name and source URL, and false requests an
                // asynchronous load that is queued behind the common bundle the context already
                // holds.
                mReactNativeHost.getReactInstanceManager().removeReactInstanceEventListener(this);
                // 加载解压出来的JSBundle
                context.getCatalystInstance().loadScriptFromFile(mBundlePath, mBundlePath, false);
                // 启动App
                mReactDelegate.getReactRootView().startReactApplication(getReactNativeHost().getReactInstanceManager(), appKey, getLaunchOptions());
            }
        });
        // Context creation starts only after the listener is registered, so the initialization
        // event reaches it.
        mReactNativeHost.getReactInstanceManager().createReactContextInBackground();
    }

}
