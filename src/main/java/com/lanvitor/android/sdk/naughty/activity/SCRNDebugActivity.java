package com.lanvitor.android.sdk.naughty.activity;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactPackage;
import com.lanvitor.android.sdk.naughty.RNManager;
import com.lanvitor.android.sdk.naughty.core.SCRNActivityDelegate;
import com.lanvitor.android.sdk.naughty.core.SCRNHost;

import java.util.List;

/**
 * The React Native screen for development: loads the module from the packager whose host
 * RNUtils.saveServer set (localhost:8081 for a local bundle).
 */
public class SCRNDebugActivity extends SCRNBaseActivity {

    @Override
    protected ReactActivityDelegate createReactActivityDelegate(String mainComponentName) {
        // This screen has its own host with developer support always on, so the module is loaded
        // from the packager. Its packages are the ones RNManager gives.
        return new SCRNActivityDelegate(this, mainComponentName, new SCRNHost(RNManager.getApplication()) {
            @Override
            public boolean getUseDeveloperSupport() {
                return true;
            }

            @Override
            protected List<ReactPackage> getPackages() {
                return RNManager.getReactPackages();
            }
        });
    }
}
