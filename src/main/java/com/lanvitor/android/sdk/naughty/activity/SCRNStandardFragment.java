/*
 * React Native fragment that extends SCReactFragment by choosing its delegate from the bundle
 * format and by sending lifecycle notices to JavaScript. On resume it emits AppearAction and on
 * stop DisappearAction through RCTNativeAppEventEmitter. On destroy it clears the shared Yoga node
 * pool. Instances are built only through the Builder, which packs the module name and props into
 * the arguments that the parent's onCreate reads.
 */
package com.lanvitor.android.sdk.naughty.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.facebook.react.uimanager.YogaNodePool;
import com.lanvitor.android.jarvis.rn.bundle.manager.BundleManager;
import com.lanvitor.android.sdk.naughty.core.ReactFragmentDelegate;
import com.lanvitor.android.sdk.naughty.core.SCRNFragmentDelegate;
import com.lanvitor.android.sdk.naughty.core.SCRNUnpackFragmentDelegate;

public class SCRNStandardFragment extends SCReactFragment {

    private static final String APPEAR = "AppearAction";
    private static final String DISAPPEAR = "DisappearAction";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected ReactFragmentDelegate createReactDelegate(String module, String initProps) {
        // mBundlePath is already set here because the parent's onCreate resolves it before calling
        // this method; an unpacked bundle gets the unpack delegate, any other path the standard
        // one.
        return BundleManager.isBundleFileUnpack(mBundlePath)
                ? new SCRNUnpackFragmentDelegate(this, module, initProps, mBundlePath)
                : new SCRNFragmentDelegate(this, module, initProps, mBundlePath);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The event is sent only when the host has an instance and a current React context;
        // otherwise it is dropped with no retry.
        if (getReactNativeHost().hasInstance()) {
            ReactContext reactContext = getReactNativeHost()
                    .getReactInstanceManager()
                    .getCurrentReactContext();
            if (reactContext != null) {
                reactContext.getJSModule(RCTNativeAppEventEmitter.class)
                        .emit(APPEAR, null);
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (getReactNativeHost().hasInstance()) {
            ReactContext reactContext = getReactNativeHost()
                    .getReactInstanceManager()
                    .getCurrentReactContext();
            if (reactContext != null) {
                reactContext.getJSModule(RCTNativeAppEventEmitter.class)
                        .emit(DISAPPEAR, null);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the parent has already destroyed the delegate.
        YogaNodePool.get().clear();
    }


    private static SCRNStandardFragment newInstance(String moduleName, String props) {
        SCRNStandardFragment fragment = new SCRNStandardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MODULE_NAME, moduleName);
        args.putString(ARG_PROPS_NAME, props);
        fragment.setArguments(args);
        return fragment;
    }

    public static class Builder {

        /**
         * Both values default to null; building without a module name makes onCreate throw
         * IllegalStateException.
         */
        String mModuleName = null;
        String mProps = null;

        public Builder setModuleName(String moduleName) {
            mModuleName = moduleName;
            return this;
        }

        public Builder setProps(String props) {
            mProps = props;
            return this;
        }

        public SCRNStandardFragment build() {
            return newInstance(mModuleName, mProps);
        }

    }
}
