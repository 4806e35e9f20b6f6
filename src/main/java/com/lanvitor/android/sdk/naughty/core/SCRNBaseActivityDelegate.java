/*
 * Runs a React Native app as the whole content of an activity, on a ReactNativeHost that each
 * subclass builds through createReactNativeHost. The host is created and registered with RNManager
 * in the constructor, registered again on each resume, and cleared on destroy after the root view
 * is unmounted. loadApp installs a new SCReactRootView as the activity's content, bracketed by
 * PerformanceBuryManager start and end calls. Launch options are decoded from a JSON props string.
 */
package com.lanvitor.android.sdk.naughty.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.lanvitor.android.jarvis.rn.bundle.manager.BundleManager;
import com.lanvitor.android.sdk.naughty.RNManager;
import com.lanvitor.android.sdk.naughty.util.PerformanceBuryManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 子类要求：
 * 1. 要实现createReactNativeHost方法，或者在子类的父类中实现。
 * 2. 构造方法实现自己的逻辑。
 */
public abstract class SCRNBaseActivityDelegate extends ReactActivityDelegate {
    /**
     * Weak, so this delegate does not keep a finished activity alive; getContext returns null once
     * the activity is collected.
     */
    protected final WeakReference<Activity> activityWeakReference;

    /**
     * Set from loadApp until onDestroy; calling loadApp again while it is set throws.
     */
    protected ReactRootView mReactRootView;

    protected ReactNativeHost mReactNativeHost;

    protected String mBundlePath;

    protected String mProps;

    protected boolean isByteCode;

    public SCRNBaseActivityDelegate(Activity activity, @Nullable String mainComponentName, String props, String bundlePath) {
        super(activity, mainComponentName);

        mBundlePath = bundlePath;
        mProps = props;
        activityWeakReference = new WeakReference<Activity>(activity);

        // Set before createReactNativeHost runs, so an override can read mBundlePath, mProps and
        // isByteCode; fields declared in the subclass itself are not yet initialized during this
        // call.
        isByteCode = BundleManager.isByteCodeFile(bundlePath);
        mReactNativeHost = createReactNativeHost();

        RNManager.getInstance().setReactNativeHost(mReactNativeHost);
    }

    @Override
    protected ReactRootView createRootView() {
        return new SCReactRootView(getContext());
    }

    /**
     * 重写该方法，在Activity的页面上，布局的根视图直接替换为{@link #mReactRootView}
     */
    @Override
    protected void loadApp(String appKey) {
        if (mReactRootView != null) {
            throw new IllegalStateException("Cannot loadApp while app is already running.");
        }

        PerformanceBuryManager.getInstance().onReactRootViewStart();

        mReactRootView = createRootView();
        // Launch options are rebuilt from mProps on each load.
        mReactRootView.startReactApplication(getReactNativeHost().getReactInstanceManager(), appKey, getLaunchOptions());
        // Replaces whatever layout the activity had set.
        getPlainActivity().setContentView(mReactRootView);

        PerformanceBuryManager.getInstance().onReactRootViewEnd();
    }

    protected abstract ReactNativeHost createReactNativeHost();

    @Override
    protected Activity getPlainActivity() {
        return (Activity) getContext();
    }

    @Override
    protected Context getContext() {
        return activityWeakReference.get();
    }

    @Override
    protected ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this host with RNManager again when the activity returns to the front.
        RNManager.getInstance().setReactNativeHost(getReactNativeHost());
    }

    @Override
    protected void onDestroy() {
        // Unmounts the root view held in this class's own field. The instance manager is told only
        // if an instance exists, so destroying never creates one.
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }
        if (getReactNativeHost().hasInstance()) {
            getReactNativeHost().getReactInstanceManager().onHostDestroy(getPlainActivity());
        }
        RNManager.getInstance().clearReactNativeHost(getReactNativeHost());
    }

    /**
     * Get the launch options to be passed to the JS entry points. This maybe overriden to pass
     * additional information to the JS.
     *
     * @return Launch options to be passed to the JS entry points
     */
    @Nullable
    protected Bundle getLaunchOptions() {
        // Follows the same rules as ReactFragmentDelegate.getLaunchOptions and hands nested maps
        // to its toBundle.
        Bundle bundle = new Bundle(15);
        if (TextUtils.isEmpty(mProps)) {
            return null;
        }

        Map<String, Object> propsMap = JSON.parseObject(mProps, Map.class);
        if (propsMap == null || propsMap.isEmpty()) {
            return null;
        }

        for (Map.Entry<String, Object> entry : propsMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }

            if (value instanceof Integer) {
                bundle.putInt(key, (int) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (float) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (long) value);
            } else if (value instanceof Byte) {
                bundle.putByte(key, (Byte) value);
            } else if (value instanceof Short) {
                bundle.putShort(key, (short) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value.getClass().isArray()) {
                bundle.putStringArray(key, (String[]) value);
            } else if (value instanceof Map) {
                bundle.putBundle(key, ReactFragmentDelegate.toBundle((Map<?, ?>) value));
            } else if (value instanceof Serializable
                    || value instanceof List || value instanceof Map) {
                bundle.putSerializable(key, (Serializable) value);
            } else if (value instanceof JSONArray || value instanceof JSONObject) {
                bundle.putString(key, value.toString());
            } else {
                bundle.putString(key, value.toString());
            }

        }

        return bundle;
    }

}
