/*
 * Static entry point for the bundle system, where every call forwards to the BundleManagerImpl
 * singleton. initWithCopyBundle hands it the application, app details, channel, environment and RN
 * version. The check and update calls first register their callback with RNCallbackManager and
 * then start the work, so results come back through that callback rather than a return value.
 * Reset and version-change calls wrap the caller's LambdaCallback in LambdaMainCallbackWrapper
 * before passing it on.
 */
package com.lanvitor.android.jarvis.rn.bundle.manager;

import android.app.Application;

import com.lanvitor.android.jarvis.rn.bundle.manager.callback.CheckUpdateCallback;
import com.lanvitor.android.jarvis.rn.bundle.manager.callback.DoUpdateCallback;
import com.lanvitor.android.jarvis.rn.bundle.manager.callback.NativeRouterCallback;
import com.lanvitor.android.jarvis.rn.bundle.manager.model.RNBundle;
import com.lanvitor.android.jarvis.rn.bundle.manager.model.RNEnv;
import com.lanvitor.android.jarvis.rn.bundle.manager.model.RNModuleInfo;

import java.util.List;

public class BundleManager {

    public static final String HOST_TEST = "http://rn-hub.test.example";
    /**
     * 用以区分rn 0.43/rn 0.61 版本 升级的bundles内容
     */
    public final static String RN_43 = "0.43.4";
    public final static String RN_63_2 = "0.61.2";

    public static void initWithCopyBundle(Application application, String appName, String appVersion, String channel, RNEnv env, String rnVersion, boolean isDebug) {
        BundleManagerImpl.getInstance().init(application, appName, appVersion, channel, env, rnVersion, isDebug);
    }

    public static void hotfix() {
        BundleManagerImpl.getInstance().hotfixUpdateSynchronized();
    }

    /**
     * The callback is registered before the check starts, so it is in place by the time the check
     * reports.
     */
    public static void checkSecondUpdate(CheckUpdateCallback callback) {
        RNCallbackManager.getInstance().registerCheckCallback(callback);
        BundleManagerImpl.getInstance().checkSecondUpdateSynchronized();
    }

    /**
     * isTip and the bundle list pass straight to the implementation, and the callback is
     * registered first, as in checkSecondUpdate.
     */
    public static void doSecondUpdate(boolean isTip, List<RNBundle> bundles, DoUpdateCallback callback) {
        RNCallbackManager.getInstance().registerDoCallback(callback);
        BundleManagerImpl.getInstance().doUpdateBundlesSynchronized(isTip, bundles);
    }

    public static RNModuleInfo requireBundleInfo(String moduleName) {
        return BundleManagerImpl.getInstance().getBundleInfo(moduleName);
    }

    public static List<RNModuleInfo> getEffectBundles() {
        return BundleManagerImpl.getInstance().getEffectBundles();
    }

    public static void resetAllAssetBundle(LambdaCallback<Boolean> callback) {
        BundleManagerImpl.getInstance().resetAllAssetBundle(new LambdaMainCallbackWrapper<Boolean>(callback));
    }

    public static void resetTargetAssetBundle(String packageName, LambdaCallback<Boolean> callback) {
        BundleManagerImpl.getInstance().resetTargetAssetBundle(packageName, new LambdaMainCallbackWrapper<Boolean>(callback));
    }

    public static void changeLocalBundleVersion(String packageName, String versionName, LambdaCallback<Boolean> callback) {
        BundleManagerImpl.getInstance().changeLocalBundleVersion(packageName, versionName, new LambdaMainCallbackWrapper<Boolean>(callback));
    }

    public static void changeBundleVersion(RNBundle bundle, LambdaCallback<Boolean> callback) {
        BundleManagerImpl.getInstance().changeBundleVersion(bundle, new LambdaMainCallbackWrapper<Boolean>(callback));
    }

    public static void setRouterInterface(NativeRouterCallback nativeRouterCallback) {
        RNCallbackManager.getInstance().registerRouterCallback(nativeRouterCallback);
    }

    /**
     * Hands the host to a static setter on BundleManagerImpl, so no instance is looked up for this
     * call.
     */
    public static void setCustomHost(String host) {
        BundleManagerImpl.setCustomHost(host);
    }

    /**
     * Goes through the instance because BundleHelper.isBundleUnPack also needs an RN version,
     * which this method does not take.
     */
    public static boolean isBundleFileUnpack(String filePath) {
        return BundleManagerImpl.getInstance().isBundleUnPack(filePath);
    }

    /**
     * Byte-code detection depends only on the path, so this calls BundleHelper directly with no
     * version.
     */
    public static boolean isByteCodeFile(String filePath) {
        return BundleHelper.isBundleByteCode(filePath);
    }
}
