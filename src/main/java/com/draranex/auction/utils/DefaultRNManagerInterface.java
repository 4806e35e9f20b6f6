/*
 * Base implementation of RNManager.Interface that connects React Native pages to the host app. It
 * routes protocol strings through Router, supplies constants and app info from Sdk.getHostInfo and
 * the current account, and forwards data to router callbacks. Only handleException is left for
 * subclasses to implement. ReactNativeRouter opens a React Native page by passing a callback ID,
 * component name and props to the RNManager instance.
 */
package com.draranex.auction.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.naughty.RNManager;
import com.lanvitor.android.sdk.sdkbase.AccountInfo;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class DefaultRNManagerInterface extends RNManager.Interface {
    /**
     * Empty body: sharing does nothing and the callback is never invoked unless a subclass
     * overrides this.
     */
    @Override
    public void toShare(Activity activity, String imgUrl, String title, String linkUrl, String content, final Callback callback) {

    }

    @Override
    public void parseProtocol(Activity activity, String protocol, final Callback callback) {
        // With no JS callback the protocol is only started; otherwise its result is sent back to
        // JS.
        if (null == callback) {
            Router.start(activity, protocol);
        } else {
            try {
                Router.parse(protocol).call(activity, new com.lanvitor.android.router.core.Callback() {
                    @Override
                    public void onResult(Map<String, Object> result) {
                        // The callback always gets two arguments: an error string or null, then
                        // the converted map, which is null if conversion threw.
                        Exception exception = null;
                        WritableMap map = null;
                        try {
                            map = ReactNativeUtil.toWritableMap(result);
                        } catch (Exception e) {
                            exception = e;
                        }
                        // Stack traces are printed for every build type except PROD.
                        if (null != exception && Sdk.getHostInfo().getBuildType() != BuildType.PROD) {
                            exception.printStackTrace();
                        }
                        callback.invoke(
                                null != exception ? exception.toString() : null,
                                map
                        );
                    }
                });
            } catch (Exception e) {
                // Parsing or calling the protocol failed synchronously, so JS gets the error text
                // and a null result.
                if (Sdk.getHostInfo().getBuildType() != BuildType.PROD) {
                    e.printStackTrace();
                }
                callback.invoke(e.toString(), null);
            }
        }
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> result = new ArrayMap<>();
        result.put("primaryColor", this.primaryColor());
        // Picks one of the four strings according to the build type through BuildType.select.
        result.put("env", Sdk.getHostInfo().getBuildType().select(new String[]{"0", "0", "2", "1"}));
        result.put("appName", Sdk.getHostInfo().getAppName());
        result.put("appScheme", Sdk.getHostInfo().getScheme());
        result.put("appVersion", Sdk.getHostInfo().getVersionName());

        // Account values are read on each call, so the constants reflect whoever is logged in when
        // React Native asks for them.
        AccountInfo accountInfo = Sdk.getLazyPattern().getAccountInfo();
        result.put("iid", accountInfo.getUserId());
        result.put("userToken", accountInfo.getToken());

        return result;
    }

    @Override
    public void handleData(int callbackId, Map<String, Object> data) {
        Router.invokeCallback(callbackId, data);
    }

    @Override
    public String getAppName() {
        return Sdk.getHostInfo().getAppName();
    }

    @Override
    public String getAppVersion() {
        return Sdk.getHostInfo().getVersionName();
    }

    @Override
    public abstract void handleException(Exception exception, String message);

    @Override
    public List<ReactPackage> getCustomPackages() {
        // Adds no React packages; a subclass overrides this to register its own.
        return Collections.emptyList();
    }

    /**
     * Overridable color string, exported as "primaryColor" by getConstants.
     */
    protected String primaryColor() {
        return "#FF571A";
    }


    /**
     * Rn页面路由器
     */
    public static final class ReactNativeRouter {
        public static void open(Context context, int callbackId, String componentName, Map<String, Object> props) {
            RNManager.getInstance().setCallBackId(callbackId).setComponentName(componentName).setProps(props).startActivity(context);
        }
    }

}
