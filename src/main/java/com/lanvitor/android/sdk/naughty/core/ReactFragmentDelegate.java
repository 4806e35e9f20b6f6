/*
 * Runs a React Native screen inside an SCReactFragment by forwarding the fragment's lifecycle,
 * key, back and permission events to an SCReactDelegate. onCreate must run before any other
 * forwarder, since it builds mReactDelegate; onCreateView then loads the app and returns its root
 * view. The delegate obtains its root view through createRootView on this class, so subclasses can
 * supply their own root view type. Launch options are decoded from a JSON props string into an
 * Android Bundle.
 */
package com.lanvitor.android.sdk.naughty.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactDelegate;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.PermissionListener;
import com.lanvitor.android.sdk.naughty.activity.SCReactFragment;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReactFragmentDelegate {
    /**
     * Taken from the fragment at construction, so the fragment must already be attached; otherwise
     * getContext fails its null assertion.
     */
    private final Activity mActivity;
    private final SCReactFragment mFragment;
    /**
     * Held only from requestPermissions until the listener reports a result as handled.
     */
    private PermissionListener mPermissionListener;
    protected SCReactDelegate mReactDelegate;
    private final String mMainComponentName;
    private String mProps;

    public ReactFragmentDelegate(SCReactFragment fragment, String mainComponentName, String props) {
        mActivity = fragment.getActivity();
        mFragment = fragment;
        mMainComponentName = mainComponentName;
        mProps = props;
    }

    public ReactRootView createRootView() {
        return new ReactRootView(getContext());
    }

    public ReactNativeHost getReactNativeHost() {
        // Requires the application to implement ReactApplication; subclasses may override this to
        // return their own host.
        return ((ReactApplication) getPlainActivity().getApplication())
                .getReactNativeHost();
    }

    public ReactInstanceManager getReactInstanceManager() {
        // Null until onCreate has run.
        return mReactDelegate.getReactInstanceManager();
    }

    public String getMainComponentName() {
        return mMainComponentName;
    }

    public void onCreate(Bundle savedInstanceState) {
        String mainComponentName = getMainComponentName();
        // Uses the launch options parsed at this moment; later changes to mProps are not seen.
        mReactDelegate = new SCReactDelegate(
                getPlainActivity(),
                getReactNativeHost(),
                mainComponentName,
                getLaunchOptions()) {
            @Override
            protected ReactRootView createRootView() {
                return ReactFragmentDelegate.this.createRootView();
            }
        };
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mReactDelegate.loadApp();
        return mReactDelegate.getReactRootView();
    }

    public void loadApp() {
        loadApp(mMainComponentName);
    }

    public void loadApp(String appKey) {
        mReactDelegate.loadApp(appKey);
    }

    public void onPause() {
        mReactDelegate.onHostPause();
    }

    public void onResume() {
        mReactDelegate.onHostResume();
    }

    public void onDestroy() {
        mReactDelegate.onHostDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mReactDelegate.onActivityResult(requestCode, resultCode, data, false);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returns whether the dev menu or reload handling consumed the key.
        return mReactDelegate.shouldShowDevMenuOrReload(keyCode, event);
    }

    public boolean onBackPressed() {
        return mReactDelegate.onBackPressed();
    }

    public void requestPermissions(
            String[] permissions,
            int requestCode,
            PermissionListener listener) {
        mPermissionListener = listener;
        mFragment.requestPermissions(permissions, requestCode);
    }

    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        // A listener that returns false stays registered and also receives later results.
        if (mPermissionListener != null &&
                mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            mPermissionListener = null;
        }
    }

    public Context getContext() {
        return Assertions.assertNotNull(mActivity);
    }

    public Activity getPlainActivity() {
        return ((Activity) getContext());
    }

    /**
     * Returns null when props are empty or parse to an empty map. For
     * {"id":7,"title":"a","ok":true,"cfg":{"n":1}} it stores id with putInt, title with putString,
     * ok with putBoolean, and cfg as a nested Bundle from toBundle. Null values are skipped, and
     * the first matching type branch wins.
     */
    public Bundle getLaunchOptions() {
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
                bundle.putBundle(key, toBundle((Map<?, ?>) value));
            } else if (value instanceof Serializable
                    || value instanceof List || value instanceof Map) {
                // JSON arrays parsed by fastjson are Lists, so they take this branch and not the
                // JSONArray one below.
                bundle.putSerializable(key, (Serializable) value);
            } else if (value instanceof JSONArray || value instanceof JSONObject) {
                // org.json values are stored as their JSON text.
                bundle.putString(key, value.toString());
            } else {
                bundle.putString(key, value.toString());
            }
        }

        return bundle;
    }

    /**
     * Converts a nested map recursively. Keys become strings through String.valueOf, so a null key
     * becomes "null". Nested maps become nested Bundles, null and Serializable values go in with
     * putSerializable, and anything else is stored as its toString text. The activity delegate
     * uses it too.
     */
    static Bundle toBundle(Map<?, ?> map) {
        Bundle bundle = new Bundle();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = String.valueOf(entry.getKey());
            Object value = entry.getValue();
            if (value instanceof Map) {
                bundle.putBundle(key, toBundle((Map<?, ?>) value));
            } else if (value == null || value instanceof Serializable) {
                bundle.putSerializable(key, (Serializable) value);
            } else {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }

}
