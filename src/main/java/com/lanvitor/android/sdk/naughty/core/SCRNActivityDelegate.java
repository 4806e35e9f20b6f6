/*
 * Activity delegate that supplies its own ReactNativeHost, hands it to RNManager and loads the app
 * into an SCReactRootView. The default host takes dev mode, packages and bundle path from
 * RNManager, so RNManager decides which JS bundle runs. Launch options are converted from
 * RNManager's props map into a Bundle.
 */
package com.lanvitor.android.sdk.naughty.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.lanvitor.android.sdk.naughty.RNManager;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SCRNActivityDelegate extends ReactActivityDelegate {

  /**
   * Returned by getReactNativeHost, so the base delegate uses this host rather than one from the
   * Application.
   */
  private ReactNativeHost mReactNativeHost;

  @Nullable
  private final Activity mActivity;
  /**
   * Both constructors set this to null, so getContext always returns mActivity.
   */
  @Nullable
  private final FragmentActivity mFragmentActivity;
  /**
   * Set once by loadApp; a non-null value blocks a second load.
   */
  @Nullable
  private ReactRootView mReactRootView;

  public SCRNActivityDelegate(Activity activity, @Nullable String mainComponentName) {
    super(activity, mainComponentName);

    mFragmentActivity = null;
    mActivity = activity;
    // The anonymous host asks RNManager each time, so changing its bundle file changes what later
    // loads.
    mReactNativeHost = new SCRNHost(RNManager.getApplication()) {
      @Override
      public boolean getUseDeveloperSupport() {
        return RNManager.isDev();
      }

      @Override
      protected List<ReactPackage> getPackages() {
        return RNManager.getReactPackages();
      }

      @Override
      protected String getJSBundleFile() {
        return RNManager.getInstance().getJSBundleFile();
      }
    };
    RNManager.getInstance().setReactNativeHost(mReactNativeHost);
  }

  public SCRNActivityDelegate(Activity activity, @Nullable String mainComponentName, ReactNativeHost reactNativeHost) {
    super(activity, mainComponentName);
    mReactNativeHost = reactNativeHost;
    mFragmentActivity = null;
    mActivity = activity;
    RNManager.getInstance().setReactNativeHost(mReactNativeHost);
  }

  @Override
  protected void loadApp(String appKey) {
    if (mReactRootView != null) {
      throw new IllegalStateException("Cannot loadApp while app is already running.");
    }
    mReactRootView = createRootView();
    // getLaunchOptions may return null when there are no props.
    mReactRootView.startReactApplication(getReactNativeHost().getReactInstanceManager(), appKey, getLaunchOptions());

    getPlainActivity().setContentView(mReactRootView);
  }

  protected Activity getPlainActivity() {
    // The cast holds in both branches, because FragmentActivity extends Activity.
    return ((Activity) getContext());
  }

  protected Context getContext() {
    if (mActivity != null) {
      return mActivity;
    }
    return Assertions.assertNotNull(mFragmentActivity);
  }

  @Override
  protected ReactRootView createRootView() {
    return new SCReactRootView(getContext());
  }

  // 主要用于启动参数的附加与初始化
  @Nullable
  @Override
  protected Bundle getLaunchOptions() {
    Bundle launchOptions = new Bundle(15);
    Map<String, Object> props = RNManager.getInstance().getProps();
    // Null or empty props yield null, not an empty Bundle.
    if (props == null || props.isEmpty()) {
      return null;
    }
    for (Map.Entry<String, Object> entry : props.entrySet()) {
      String key = entry.getKey();
      Object value = entry.getValue();
      // Null values are skipped, so their keys are absent from the options.
      if (value == null) {
        continue;
      }
      if (value instanceof Integer) {
        launchOptions.putInt(key, (int) value);
      } else if (value instanceof Float) {
        launchOptions.putFloat(key, (float) value);
      } else if (value instanceof Long) {
        launchOptions.putLong(key, (Long) value);
      } else if (value instanceof Byte) {
        launchOptions.putByte(key, (byte) value);
      } else if (value instanceof Short) {
        launchOptions.putShort(key, (Short) value);
      } else if (value instanceof Boolean) {
        launchOptions.putBoolean(key, (boolean) value);
      } else if (value instanceof Map) {
        // Maps become nested Bundles and are checked before Serializable, so a HashMap is nested
        // rather than serialized.
        launchOptions.putBundle(key, ReactFragmentDelegate.toBundle((Map<?, ?>) value));
      } else if (value instanceof String) {
        launchOptions.putString(key, (String) value);
      } else if (value instanceof String[]) {
        launchOptions.putStringArray(key, (String[]) value);
      } else if (value instanceof Serializable || (value instanceof List || value instanceof Map)) {
        // Serializable values such as an ArrayList are stored as they are.
        launchOptions.putSerializable(key, (Serializable) value);
        // JSONArray、JSONObject 转为 String 存储
      } else if (value instanceof JSONArray || value instanceof JSONObject) {
        launchOptions.putString(key, value.toString());
      } else {// 上面未处理的可以先用String 存储
        // Any other object is stored as its toString() text.
        launchOptions.putString(key, value.toString());
      }
    }
    return launchOptions;
  }

  @Override
  protected ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }
}
