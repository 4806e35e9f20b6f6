/*
 * Supplies the fragment base delegate with a React Native host that takes developer mode and
 * packages from RNManager and loads the screen's JS bundle straight from the file path given to
 * the constructor.
 */
package com.lanvitor.android.sdk.naughty.core;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.lanvitor.android.sdk.naughty.RNManager;
import com.lanvitor.android.sdk.naughty.activity.SCReactFragment;

import java.util.List;

public class SCRNFragmentDelegate extends SCRNBaseFragmentDelegate {


    public SCRNFragmentDelegate(
            SCReactFragment fragment,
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

            // A non-null bundle file makes the host use it instead of a bundle asset name, so this
            // fragment runs only the bundle at mBundlePath.
            @Override
            protected String getJSBundleFile() {
                return mBundlePath;
            }

            // Read from the delegate on each call, so the host sees the field's current value.
            @Override
            protected boolean isByteCodeBundle() {
                return SCRNFragmentDelegate.this.isByteCodeBundle;
            }
        };
    }
}
