/*
 * Runs a React Native screen in an activity in two stages: the host loads a common bundle from
 * assets, then the screen's own bundle is read from the file system into the same context.
 * onCreate registers a one-shot listener and starts building the context before the base onCreate
 * runs. When the context is ready, the listener sets the loaded flag, loads the file bundle and
 * starts the app. Because loadApp is gated on that flag, earlier calls return without doing
 * anything and the listener makes the real call.
 */
package com.lanvitor.android.sdk.naughty.core;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;
import com.lanvitor.android.sdk.naughty.RNManager;

import java.util.List;

import javax.annotation.Nullable;

public class SCRNUnpackActivityDelegate extends SCRNBaseActivityDelegate {

    public SCRNUnpackActivityDelegate(
            Activity activity,
            @Nullable String mainComponentName,
            String props,
            String bundlePath) {
        super(activity, mainComponentName, props, bundlePath);
    }

    // 默认的assets资源的bundle
    public static final String ASSET_PATH_UNPACK_COMMON_PACKAGE = "bundle/common/index.android.common.61.bundle";
    /**
     * Asset paths of the common bundle; getBundleAssetName picks the .hbc path when isByteCode is
     * set and the plain one otherwise.
     */
    public static final String ASSET_PATH_UNPACK_COMMON_PACKAGE_NATIVE = "bundle/common/index.android.common.61.bundle.hbc";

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
                return SCRNUnpackActivityDelegate.this.isByteCode ? ASSET_PATH_UNPACK_COMMON_PACKAGE_NATIVE : ASSET_PATH_UNPACK_COMMON_PACKAGE;
            }

            @Override
            protected boolean isByteCodeBundle() {
                return SCRNUnpackActivityDelegate.this.isByteCode;
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 加载common bundle
        mReactNativeHost.getReactInstanceManager().addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
            @Override
            public void onReactContextInitialized(ReactContext context) {
                mReactNativeHost.getReactInstanceManager().removeReactInstanceEventListener(this);
                isCommonPackageLoaded = true;
                // With an empty bundle path only the common bundle is loaded and no app is started
                // from here.
                if (!TextUtils.isEmpty(mBundlePath)) {
                    //从文件系统读取文件
                    context.getCatalystInstance().loadScriptFromFile(mBundlePath, mBundlePath, false);
                    loadApp(getMainComponentName());
                }
            }
        });
        mReactNativeHost.getReactInstanceManager().createReactContextInBackground();

        super.onCreate(savedInstanceState);

    }

    /**
     * Volatile so that the listener's write is seen by whichever thread later calls loadApp.
     */
    private volatile boolean isCommonPackageLoaded = false;

    @Override
    protected void loadApp(String appKey) {
        if (!isCommonPackageLoaded) {
            // 等到commmon package加载完毕后在加载
            return;
        }
        super.loadApp(appKey);
    }
}
