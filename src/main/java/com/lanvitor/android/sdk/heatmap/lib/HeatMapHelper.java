/*
 * Runs a touch-heatmap feature from static state. `init` takes a `Builder` and resolves the
 * `Application`. In the main process it saves the hook mode, installs a global touch callback and
 * activity lifecycle callbacks, and asks a remote configuration service for switches and allow or
 * block lists. The shared static fields (`isEnable`, `sBuilder`, the original and hooked contexts,
 * the name sets and the enter-point stack) are what the `check*` methods read to decide whether a
 * screen or fragment is tracked. Touches arrive from `HookHelper` in `TouchEventCallbackImpl`,
 * which describes the touched view and stores the gesture as start, add and end events. `init`
 * accepts only a `MerApplication` or an application whose base context is already a
 * `WrapperContext`, and throws otherwise.
 */
package com.lanvitor.android.sdk.heatmap.lib;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.lanvitor.android.sdk.dataupload.collect.CollectPlugin;
import com.lanvitor.android.sdk.dataupload.upload.CollectBehavior;
import com.lanvitor.android.sdk.dataupload.upload.UploadManager;
import com.lanvitor.android.sdk.heatmap.lib.app.MerApplication;
import com.lanvitor.android.sdk.heatmap.lib.model.HeatMapUploadModel;
import com.lanvitor.android.sdk.heatmap.lib.util.HookHelper;
import com.lanvitor.android.sdk.heatmap.lib.util.Logger;
import com.lanvitor.android.sdk.heatmap.lib.util.ViewUtils;
import com.lanvitor.android.sdk.heatmap.lib.view.IgnoreWrapperList;
import com.lanvitor.android.sdk.heatmap.lib.widget.FloatBuilder;
import com.lanvitor.android.sdk.heatmap.lib.wrapper.WrapperContext;
import com.lanvitor.android.sdk.heatmap.lib.wrapper.WrapperLayoutManager;
import com.lanvitor.datacenter_setting.Callback;
import com.lanvitor.datacenter_setting.DataCenterSetting;
import com.lanvitor.datacenter_setting.data.vo.Configuration;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

public class HeatMapHelper {

    private static final String TAG = "HeatMap";
    private static final String TAG_CFG = "HeatMap-Cfg";
    private static final String TAG_EVENT = "HeatMap-Event";
    private static final String TAG_LIFECYCLE = "HeatMap-LifeCycle";
    private static final String TAG_VIEW = "HeatMap-View";

    /**
     * Base context given to `hookApplicationContext`. It is set together with `sHookContext`, and
     * `whenGetBaseContext` only substitutes contexts when both are non-null.
     */
    private static Context sOriginContext;
    private static Context sHookContext;
    /**
     * Global switch. It starts as true so that `hookApplicationContext`, which can run before
     * `init`, still hooks. `initInner` then sets it from the builder and the configuration
     * callback may change it again.
     */
    private static boolean isEnable = true;

    /**
     * Set by `init`. While it is null, the `setEnable*` methods, `reportError` and `logToReport`
     * do nothing and every `isEnable*` check returns false.
     */
    private static Builder sBuilder;

    /**
     * Kept so `unInitHeatMap` can unregister the same instance that `initHeatMap` registered.
     */
    private static Application.ActivityLifecycleCallbacks sLifeCallback;

    /**
     * Activity class names allowed when the activity allow-list is on. They are compared with
     * `getClass().getName()`, so entries must be fully qualified class names.
     */
    private static Set<String> sWriteList = new HashSet<>();
    /**
     * Framework fragment class names allowed by `checkFragment`. The next set holds
     * support-library fragment names for `checkFragmentV4`.
     */
    private static Set<String> sWriteListF = new HashSet<>();
    private static Set<String> sWriteListFv4 = new HashSet<>();
    /**
     * Activity class names treated as enter points. The stack below holds the names of enter-point
     * activities created and not yet destroyed, pushed in `onActivityCreated` and popped in
     * `onActivityDestroyed`.
     */
    private static Set<String> sEnterPoint = new HashSet<>();
    private static Stack<String> sEnterActStack = new Stack<>();

    static {
        // Runs once when the class loads, so `WebView` is excluded from wrapping before `init` or
        // any remote configuration.
        ignoreBlackList();
    }

    private static void ignoreBlackList() {

        // WebView不进行包裹
        ignoreViewGroup(WebView.class);
    }

    /**
     * Hook Context相关方法
     *
     * @param baseContext 原始的context
     * @return 返回Hook之后的context
     */
    public static Context hookApplicationContext(Context baseContext) {

        // When disabled, the base context is returned unhooked and neither stored context is set,
        // so `whenGetBaseContext` keeps passing its argument through.
        if (!isEnable) {
            return baseContext;
        }

        sOriginContext = baseContext;
        sHookContext = HookHelper.hookContext(baseContext, WrapperContext.Type.APPLICATION);

        return sHookContext;
    }

    /**
     * Decides which context to hand out as the base context. Before `hookApplicationContext` has
     * stored both contexts, the caller's own context is returned unchanged.
     */
    public static Context whenGetBaseContext(Context outerBaseContext) {

        if (sHookContext != null && sOriginContext != null) {
            // Disabling after hooking does not unhook; it only makes this method return the stored
            // original context again.
            if (!isEnable) {
                return sOriginContext;
            }

            // 需要原始Context时返回原始Context，否则返回Hook之后的Context
            if (HookHelper.judgeIfNeedBaseContext()) {
                return sOriginContext;
            }

            return sHookContext;
        }

        return outerBaseContext;
    }

    /**
     * Returns the stored original context once one exists, otherwise the argument, so the result
     * is non-null whenever the argument is.
     */
    @NonNull
    public static Context getOriginContext(Context context) {
        if (sOriginContext != null) {
            return sOriginContext;
        } else {
            return context;
        }
    }

    /**
     * These three setters change flags on the live builder and are called by the configuration
     * callback. Before `init` they are ignored.
     */
    public static void setEnableWriteList(boolean enable) {
        if (sBuilder != null) {
            sBuilder.enableWriteList = enable;
        }
    }

    public static void setEnableEnterPoint(boolean enable) {
        if (sBuilder != null) {
            sBuilder.enableEnterPoint = enable;
        }
    }

    public static void setEnableFragmentWriteList(boolean enable) {
        if (sBuilder != null) {
            sBuilder.enableFragmentWriteList = enable;
        }
    }

    /**
     * True only when the feature is still switched on and `hookApplicationContext` ran while it
     * was enabled; both conditions are needed.
     */
    private static boolean isHeatMapInit() {
        return isEnable && sHookContext != null;
    }

    private static boolean isEnableFragmentWriteList() {
        return sBuilder != null && sBuilder.enableFragmentWriteList;
    }

    private static boolean isInEnterPoint(Object activityOrFragment) {
        // 只要当前处于某个进入点Activity之内即可
        return !sEnterActStack.isEmpty();
    }

    private static boolean isEnableEnterPoint() {
        return sBuilder != null && sBuilder.enableEnterPoint;
    }

    /**
     * Passes when enter-point mode is off or any enter-point activity is alive. Example: with
     * enter points {A}, after A then B are created the stack is [A] and B passes; once A is
     * destroyed the stack is empty and B fails.
     */
    private static boolean checkEnterPoint(Object activityOrFragment) {
        return !isEnableEnterPoint() || isInEnterPoint(activityOrFragment);
    }

    private static boolean isEnableWriteList() {
        return sBuilder != null && sBuilder.enableWriteList;
    }

    /**
     * Only activities are matched by name. Any other object, such as a fragment, passes.
     */
    private static boolean isInWriteList(Object obj) {
        if (obj instanceof Activity) {
            return sWriteList.contains(obj.getClass().getName());
        } else {// fragment先不设立白名单
            return true;
        }
    }

    private static boolean checkWriteList(Object objActFrgmt) {
        return !isEnableWriteList() || isInWriteList(objActFrgmt);
    }

    /**
     * All three gates must hold. Example: with the allow-list on and containing only `com.x.Main`,
     * `Main` passes, but `com.x.Settings` fails even though the feature is initialised.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static boolean checkCondition(Object objActFrgmt) {
        return isHeatMapInit()
                && checkWriteList(objActFrgmt)
                && checkEnterPoint(objActFrgmt);
    }

    /**
     * Uses only the initialisation gate and ignores the allow-lists and enter points;
     * `onProcDetachView` uses this check.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static boolean checkConditionEx() {
        return isHeatMapInit();
    }

    /**
     * Global check for fragment tracking: the feature is initialised and the fragment allow-list
     * is switched on.
     */
    public static boolean checkFragmentEx() {
        return isHeatMapInit() && isEnableFragmentWriteList();
    }

    /**
     * Checks only the fragment allow-list flag and an exact class-name match, not initialisation,
     * so it is meant to be combined with `checkFragmentEx`.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static boolean checkFragment(Fragment f) {
        return isEnableFragmentWriteList() && sWriteListF.contains(f.getClass().getName());
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static boolean checkFragmentV4(android.support.v4.app.Fragment f) {
        return isEnableFragmentWriteList() && sWriteListFv4.contains(f.getClass().getName());
    }

    /**
     * Forwards to the builder's callback. The default callback ignores everything, so errors are
     * reported only after `setCallback` supplies a real one.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static void reportError(Throwable e) {
        if (sBuilder != null) {
            sBuilder.heatmapCallback.onError(e);
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static void logToReport(int logLevel, String message) {
        if (sBuilder != null) {
            sBuilder.heatmapCallback.onLog(logLevel, message);
        }
    }

    /**
     * Forwards to `HookHelper` with the second flag fixed to false and the third flag true when no
     * root view was supplied. The next overload does the same for framework fragments.
     */
    public static void hookFragment(android.support.v4.app.Fragment fragment, View rootView) {
        HookHelper.hookFragment(fragment, false, rootView == null);
    }

    public static void hookFragment(Fragment fragment, View rootView) {
        HookHelper.hookFragment(fragment, false, rootView == null);
    }

    /**
     * 不包裹该Activity的布局
     *
     * @param activity 当前Activity
     */
    public static void ignoreActivity(Activity activity) {
        // Registers the activity's class, not the instance, so every instance of that class stays
        // unwrapped.
        IgnoreWrapperList.notWrapActivity(activity.getClass());
    }

    /**
     * 不包裹该Activity的布局
     *
     * @param clazz Activity Class实例
     */
    public static void ignoreActivity(Class<? extends Activity> clazz) {
        IgnoreWrapperList.notWrapActivity(clazz);
    }

    public static void ignoreFragment(Fragment fragment) {
        IgnoreWrapperList.notWrapFragment(fragment.getClass());
    }

    public static void ignoreFragment(@NonNull Class<? extends Fragment> fragmentClazz) {
        IgnoreWrapperList.notWrapFragment(fragmentClazz);
    }

    public static void ignoreFragment(android.support.v4.app.Fragment fragment) {
        IgnoreWrapperList.notWrapFragment(fragment.getClass());
    }

    public static void ignoreFragmentV4(@NonNull Class<? extends android.support.v4.app.Fragment> fragmentClazz) {
        IgnoreWrapperList.notWrapFragment(fragmentClazz);
    }

    /**
     * Excludes a component by class-name string. The configuration callback uses this for the
     * activity, fragment and support-fragment block lists alike.
     */
    public static void ignoreComponent(String activityOrFragmentClass) {
        IgnoreWrapperList.notWrapComponent(activityOrFragmentClass);
    }

    /**
     * 忽略某个布局名称
     *
     * @param isIgnoreSubVer true时按后缀匹配布局名称，否则按完整名称匹配
     */
    public static void ignoreLayoutName(boolean isIgnoreSubVer, @NonNull String layoutName, int ver) {
        // `ver` is passed through unchanged; the configuration callback always passes
        // `Integer.MAX_VALUE`.
        if (isIgnoreSubVer) {
            IgnoreWrapperList.notWrapLayoutSuffix(layoutName, ver);
        } else {
            IgnoreWrapperList.notWrapLayoutFull(layoutName, ver);
        }
    }

    public static void ignoreViewGroup(String viewCls) {
        IgnoreWrapperList.addNotWrapperInfo(viewCls);
    }

    public static void ignoreViewGroup(Class<? extends View> cls) {
        IgnoreWrapperList.addNotWrapperInfo(cls);
    }

    /**
     * 增加进入点
     */
    public static void addEnterPoint(@NonNull String point) {
        // The set ignores duplicates. A new entry only affects activities created after it is
        // added, because the stack is pushed in `onActivityCreated`.
        sEnterPoint.add(point);
    }

    /**
     * 增加Activity白名单
     */
    public static void addWriteList(@NonNull String a) {
        // Entries are never removed, so names from the builder and from the configuration callback
        // accumulate.
        sWriteList.add(a);
    }

    /**
     * 增加Fragment白名单
     */
    public static void addFragmentWriteList(@NonNull String fragment) {
        sWriteListF.add(fragment);
    }

    public static void addFragmentV4WriteList(@NonNull String fragment) {
        sWriteListFv4.add(fragment);
    }

    // 初始化
    public static void init(Builder builder) {
        // ADMIN模式下强制开启热图功能
        if (builder.hookMode == HookHelper.HookMode.ADMIN) {
            // Forcing `defaultEnable` here makes `initInner` set `isEnable` to true and call
            // `enableHeatMap` in ADMIN mode, whatever the caller set.
            builder.defaultEnable = true;
        }

        // Stored before any early return, so `enableHeatMap` can read the reflection flags and the
        // public setters work even if the feature is later disabled.
        sBuilder = builder;

        // 检查是否启用反射适配 > 根据参数仅限于某个组件的反射生效
        if (!builder.isReflectAdaptActivity && !builder.isReflectAdaptFragment && !builder.isReflectAdaptFragmentV4) {
            // The master reflection switch is cleared only when all three per-component switches
            // are off. Any one of them left on keeps the master value the caller chose.
            builder.isEnableReflectAdapt = false;
        }

        Context context = builder.context;
        Application application;

        // If the given context is not an `Application`, its application context is cast instead; a
        // non-`Application` result there throws `ClassCastException`.
        if (context instanceof Application) {
            application = (Application) context;
        } else {
            application = (Application) context.getApplicationContext();
        }

        // [1] 当前Application基于MerApplication
        if (application instanceof MerApplication) {

            MerApplication merApp = (MerApplication) application;
            // Returns before any hooking, logger or upload setup. `isEnable` keeps its initial
            // true, but without a hooked context `isHeatMapInit` stays false.
            if (merApp.disableHeatMap()) {
                Log.w(TAG, "[Warning] " + application.getClass().getName() + " disableHeatMap return true"
                        + ", HeatMap disabled");
                return;
            }

            // Only the main process gets hooks and remote configuration. Other processes get just
            // the logger and the upload plugin so they can still upload data.
            if (merApp.isMainProcess()) {
                initInner(builder, application);
            } else {
                // 支持非主进程上传数据
                Logger.init(application, builder.logLevel);
                initDataUpload(application);
                Log.i(TAG, "[Attention] Ignore current process " + android.os.Process.myPid() + ", It not main process");
            }

            // Runs in every process reaching this branch. In the main process with the feature on,
            // `HeatMapService.init` is also reached earlier through `enableHeatMap`.
            HeatMapService.init(application, builder.isDebug, builder.isLimitNetFailTime);
        }

        // [2] 已在attachBaseContext中调用hookBaseContext
        else if (application.getBaseContext() instanceof WrapperContext) {

            // 进行进程保护
            boolean isMainProcess = true;
            // When the flag is off every process counts as main. Otherwise the process name must
            // equal the package name: for example, "com.app" is main and "com.app:push" is not.
            if (MerApplication.CHECK_MAIN_PROCESS) {
                String curName = HeatMapUtil.getProcessName(context, android.os.Process.myPid());
                isMainProcess = context.getPackageName().equals(curName);
            }

            if (isMainProcess) {
                initInner(builder, application);
            } else {
                // 支持非主进程上传数据
                Logger.init(application, builder.logLevel);
                initDataUpload(application);
                Log.i(TAG, "[Attention] Ignore current process " + android.os.Process.myPid() + ", It not main process");
            }

            HeatMapService.init(application, builder.isDebug, builder.isLimitNetFailTime);
        } else {
            // Neither a `MerApplication` nor a `WrapperContext` base was found, so initialisation
            // cannot hook anything and fails loudly.
            throw new RuntimeException("Please extend MerApplication or call hookBaseContext in " +
                    "attachBaseContext");
        }

    }

    /**
     * Reads back the ordinal written by `saveInitConf`. A missing value (-1) or an unknown one
     * maps to USER. This relies on `HookMode` keeping its constant order between the write and the
     * read.
     */
    static HookHelper.HookMode getHookMode(Context context) {
        SharedPreferences spCfg = context.getSharedPreferences("com.lanvitor.android.sdk.heatmap.lib", Context.MODE_PRIVATE);
        int modeVal = spCfg.getInt("HeatMap.HookMode", -1);

        HookHelper.HookMode mode;
        if (HookHelper.HookMode.ADMIN.ordinal() == modeVal) {
            mode = HookHelper.HookMode.ADMIN;
        } else if (HookHelper.HookMode.DEMO.ordinal() == modeVal) {
            mode = HookHelper.HookMode.DEMO;
        } else {
            mode = HookHelper.HookMode.USER;
        }

        return mode;
    }

    /**
     * 内部初始化较为复杂，因此利用该方法隔离主体内容
     */
    private static void initInner(Builder builder, Application application) {

        // 初始化模式
        isEnable = builder.defaultEnable;

        // 缓存初始热图配置
        saveInitConf(builder, application);

        // 初始化Hook模式
        HookHelper.enableHookMode(builder.hookMode);

        // 开启或者关闭功能
        if (builder.defaultEnable) {
            // This runs after `isEnable`, the saved configuration and the hook mode are set, so
            // the touch and lifecycle callbacks it installs see the final initial mode.
            enableHeatMap(application);
        } else {
            disableHeatMap(application);
        }

        // The logger level comes from the builder and is applied after the feature is enabled or
        // disabled, so calls such as `Logger.i` inside `enableHeatMap` run before this call.
        Logger.init(application, builder.logLevel);

        // Demo模式只初始化基础运行环境，不加载配置以及初始化数据上传组件
        if (builder.hookMode != HookHelper.HookMode.DEMO) {

            // Skipped in DEMO mode, so DEMO runs only with the builder's local settings and
            // registers no upload plugin.
            initDCSetting(application, builder);

            // init data upload
            initDataUpload(application);
        }
    }

    /**
     * Asks `DataCenterSetting` for the configuration. The callback updates `isEnable` and the
     * lists, then enables or disables the feature if the result differs from the initial state
     * `initInner` applied.
     */
    private static void initDCSetting(final Application application, final Builder builder) {
        DataCenterSetting.getInstance().getConfiguration(new com.lanvitor.datacenter_setting.Callback() {
            @Override
            public void onSuccess(Configuration configuration) {
                // A null configuration restores the builder default. A non-null one is applied
                // field by field below.
                if (configuration != null) {
                    // A remote off switch overrides the local default. It disables immediately
                    // unless ADMIN mode applies, since ADMIN forces `isEnable` back to true below.
                    if (!configuration.heatmap) {
                        Logger.w(TAG_CFG, "=== Config center disable heatmap ===");
                        isEnable = false;

                        // 如果此前是开启状态，则进行关闭
                        if (builder.defaultEnable && builder.hookMode != HookHelper.HookMode.ADMIN) {
                            disableHeatMap(application);
                        }

                    } else if (configuration.heatMapCfg != null) {
                        // Each of the three flags below both switches its mode and, when on, adds
                        // names. Names added earlier are never removed when a later configuration
                        // turns the mode off.
                        if (configuration.heatMapCfg.enableEnterPoint) {

                            Logger.i(TAG_CFG, "enableEnterPoint > true");
                            setEnableEnterPoint(true);

                            if (configuration.heatMapCfg.enterPoints != null) {
                                for (String strPoint : configuration.heatMapCfg.enterPoints) {
                                    Logger.d(TAG_CFG, "enterPoint -> " + strPoint);
                                    addEnterPoint(strPoint);
                                }
                            }

                        } else {
                            Logger.i(TAG_CFG, "enableEnterPoint > false");
                            setEnableEnterPoint(false);
                        }

                        if (configuration.heatMapCfg.enableWriteListA) {

                            Logger.i(TAG_CFG, "enableWriteListA > true");
                            setEnableWriteList(true);

                            if (configuration.heatMapCfg.writeListA != null) {
                                for (String strPoint : configuration.heatMapCfg.writeListA) {
                                    Logger.d(TAG_CFG, "writeListA -> " + strPoint);
                                    addWriteList(strPoint);
                                }
                            }

                        } else {
                            Logger.i(TAG_CFG, "enableWriteListA > false");
                            setEnableWriteList(false);
                        }

                        // Both fragment name lists are filled only when the fragment allow-list
                        // flag is on; if it is off they are ignored.
                        if (configuration.heatMapCfg.enableWriteListF) {

                            Logger.i(TAG_CFG, "enableWriteListF > true");
                            setEnableFragmentWriteList(true);

                            if (configuration.heatMapCfg.writeListF != null) {
                                for (String strPoint : configuration.heatMapCfg.writeListF) {
                                    Logger.d(TAG_CFG, "writeListF -> " + strPoint);
                                    addFragmentWriteList(strPoint);
                                }
                            }

                            if (configuration.heatMapCfg.writeListFv4 != null) {
                                for (String strPoint : configuration.heatMapCfg.writeListFv4) {
                                    Logger.d(TAG_CFG, "writeListFv4 -> " + strPoint);
                                    addFragmentV4WriteList(strPoint);
                                }
                            }

                        } else {
                            Logger.i(TAG_CFG, "enableWriteListF > false");
                            setEnableFragmentWriteList(false);
                        }

                        // View class names are excluded from wrapping, the same as the built-in
                        // `WebView` exclusion.
                        if (configuration.heatMapCfg.blackListV != null) {
                            for (String strPoint : configuration.heatMapCfg.blackListV) {
                                Logger.d(TAG_CFG, "blackListV -> " + strPoint);
                                ignoreViewGroup(strPoint);
                            }
                        }

                        if (configuration.heatMapCfg.blackListL != null) {
                            for (String strPoint : configuration.heatMapCfg.blackListL) {
                                Logger.d(TAG_CFG, "blackListL -> " + strPoint);
                                // An entry containing a colon is matched as a full layout name,
                                // otherwise as a suffix. For example, "x:y" must match exactly,
                                // while "y" matches any name ending in "y".
                                if (strPoint.contains(":")) {
                                    ignoreLayoutName(false, strPoint, Integer.MAX_VALUE);
                                } else {
                                    ignoreLayoutName(true, strPoint, Integer.MAX_VALUE);
                                }
                            }
                        }

                        // All three component block lists go through `ignoreComponent` by name, so
                        // the same name string works whether it names an activity or a fragment.
                        if (configuration.heatMapCfg.blackListF != null) {
                            for (String strPoint : configuration.heatMapCfg.blackListF) {
                                Logger.d(TAG_CFG, "blackListF -> " + strPoint);
                                ignoreComponent(strPoint);
                            }
                        }

                        if (configuration.heatMapCfg.blackListFv4 != null) {
                            for (String strPoint : configuration.heatMapCfg.blackListFv4) {
                                Logger.d(TAG_CFG, "blackListFv4 -> " + strPoint);
                                ignoreComponent(strPoint);
                            }
                        }

                        if (configuration.heatMapCfg.blackListA != null) {
                            for (String strPoint : configuration.heatMapCfg.blackListA) {
                                Logger.d(TAG_CFG, "blackListA -> " + strPoint);
                                ignoreComponent(strPoint);
                            }
                        }

                        // With a non-null model allow-list, `isEnable` becomes true only if
                        // `Build.MODEL` equals an entry, ignoring case. Example: list {"Pixel 3"}
                        // and model "pixel 3" gives true.
                        if (configuration.heatMapCfg.enableWriteListM) {
                            if (configuration.heatMapCfg.writeListM != null) {
                                boolean isChecked = false;
                                for (String strPoint : configuration.heatMapCfg.writeListM) {
                                    Logger.d(TAG_CFG, "writeListM -> " + strPoint);
                                    if (strPoint.equalsIgnoreCase(Build.MODEL)) {
                                        isChecked = true;
                                    }
                                }
                                isEnable = isChecked;
                            }
                        }

                        // This assigns `isEnable` rather than combining it with the allow-list
                        // result, so a non-null model block list alone decides the value: not
                        // found gives true, found gives false.
                        if (configuration.heatMapCfg.blackListM != null) {
                            boolean isFound = false;
                            for (String strPoint : configuration.heatMapCfg.blackListM) {
                                Logger.d(TAG_CFG, "blackListM -> " + strPoint);
                                if (strPoint.equalsIgnoreCase(Build.MODEL)) {
                                    isFound = true;
                                }
                            }

                            isEnable = !isFound;
                        }

                    }
                } else {
                    // 未成功设置则使用默认开关
                    isEnable = builder.defaultEnable;
                }

                // NOTE: ADMIN模式下，不再允许切换
                if (builder.hookMode == HookHelper.HookMode.ADMIN) {
                    // ADMIN mode overrides every remote decision, keeping the feature on.
                    isEnable = true;
                }

                // 开启或者关闭功能
                if (isEnable != builder.defaultEnable) {
                    if (isEnable) {
                        enableHeatMap(application);
                    } else {
                        disableHeatMap(application);
                    }
                }

            }

            @Override
            public void onFailure(Throwable throwable) {
                // On failure only logs, so `isEnable` and the lists keep the values `initInner`
                // set.
                Logger.w(TAG, "getConfiguration failure");
                Logger.w(TAG, throwable);
            }
        }, false, true);
    }

    /**
     * Copies the reflection switches from `sBuilder`, which `init` sets first. It then installs
     * the callbacks and starts `HeatMapService`.
     */
    private static void enableHeatMap(Application application) {
        Logger.i(TAG, "enableHeatMap()");

        HookHelper.setEnableReflectAdapt(sBuilder.isEnableReflectAdapt);
        HookHelper.setReflectAdaptActivity(sBuilder.isReflectAdaptActivity);
        HookHelper.setReflectAdaptFragment(sBuilder.isReflectAdaptFragment);
        HookHelper.setReflectAdaptFragmentV4(sBuilder.isReflectAdaptFragmentV4);

        initHeatMap(application);

        HeatMapService.init(application, sBuilder.isDebug, sBuilder.isLimitNetFailTime);
    }

    /**
     * Turns off every reflection switch, removes the touch and lifecycle callbacks and stops
     * `HeatMapService`; the stored contexts are left unchanged.
     */
    private static void disableHeatMap(Application application) {
        Logger.i(TAG, "disableHeatMap()");

        HookHelper.setEnableReflectAdapt(false);
        HookHelper.setReflectAdaptActivity(false);
        HookHelper.setReflectAdaptFragment(false);
        HookHelper.setReflectAdaptFragmentV4(false);

        unInitHeatMap(application);

        HeatMapService.unInit(application);
    }

    /**
     * Receives view-level touch callbacks from `HookHelper`. All three detach variants feed one
     * path, which stores gestures through `OptionNativeEventOpt`.
     */
    private static class TouchEventCallbackImpl implements HookHelper.TouchEventCallback {

        /**
         * Created once per enable, with the application, and used for every event this callback
         * handles.
         */
        private OptionNativeEventOpt mEventOpt;

        public TouchEventCallbackImpl(Application application) {
            mEventOpt = new OptionNativeEventOpt(application);
        }

        @Override
        public boolean isFoundConsumeView() {
            // Both `isFound*` methods answer true unconditionally.
            return true;
        }

        @Override
        public boolean isFoundActiveView() {
            return true;
        }

        @Override
        public boolean onDetachViewFilter(MotionEvent motionEvent) {
            // Accepts only down and up actions, using the masked action so pointer-index bits are
            // ignored; every other action returns false.
            int action = motionEvent.getActionMasked();
            return (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP);
        }

        @Override
        public void onDetachView(View view, MotionEvent motionEvent, boolean consume) {
            Logger.v(TAG_EVENT, "WrapperLayout.dispatchTouchEvent("
                    + motionEvent.getRawX()
                    + "," + motionEvent.getRawY()
                    + ",Action" + motionEvent.getAction()
                    + ")");
            // No fragment is known on this path, so both fragment arguments are null.
            onProcDetachView(null, null, view, motionEvent, consume);
        }

        @Override
        public void onDetachView2(@Nullable android.support.v4.app.Fragment fragmentV4,
                                  View view, MotionEvent motionEvent, boolean consume) {
            Logger.v(TAG_EVENT + "-2", "WrapperLayout.dispatchTouchEvent("
                    + motionEvent.getRawX()
                    + "," + motionEvent.getRawY()
                    + ",Action" + motionEvent.getAction()
                    + ")");
            Logger.i(TAG_VIEW, "Fragment=>" + fragmentV4);
            // The support-library fragment, which may be null, is passed so the view info can be
            // tied to it.
            onProcDetachView(fragmentV4, null, view, motionEvent, consume);
        }

        @Override
        public void onDetachView3(@Nullable Fragment fragment,
                                  View view, MotionEvent motionEvent, boolean consume) {
            Logger.v(TAG_EVENT + "-3", "WrapperLayout.dispatchTouchEvent("
                    + motionEvent.getRawX()
                    + "," + motionEvent.getRawY()
                    + ",Action" + motionEvent.getAction()
                    + ")");
            Logger.i(TAG_VIEW, "Fragment=>" + fragment);
            // The framework fragment, which may be null, goes in the second slot, and the support
            // slot stays null.
            onProcDetachView(null, fragment, view, motionEvent, consume);
        }

        private void onProcDetachView(@Nullable android.support.v4.app.Fragment fragmentV4,
                                      @Nullable Fragment fragment,
                                      View view, MotionEvent motionEvent, boolean consume) {
            // Uses only the initialisation gate, so allow-lists and enter points do not filter
            // touches here.
            if (!checkConditionEx()) {
                Logger.v(TAG, "Ignore by checkConditionEx on onProcDetachView");
                return;
            }

            if (view != null) {
                Logger.i(TAG_VIEW, "Detect=>"
                        + ViewUtils.dumpViewInfo(view));

                // The view path is computed from the touch and the view before a fragment is
                // bound, so binding adds fragment data to an already built description.
                ViewUtils.ViewInfo viewInfo = ViewUtils.dumpViewPathV2(motionEvent, view);
                // If both fragments are given the support-library one wins; the callers pass at
                // most one.
                if (fragmentV4 != null) {
                    viewInfo.bindFragment(fragmentV4);
                } else if (fragment != null) {
                    viewInfo.bindFragment(fragment);
                }

                Logger.i(TAG_VIEW, "Detect=>" + viewInfo.getViewClassPath());
                Logger.i(TAG_VIEW, "Detect=>" + viewInfo.getViewIndexPath());
                Logger.i(TAG_VIEW, "Detect=>" + viewInfo.getResourceName());
                Logger.i(TAG_VIEW, "Detect=>" + viewInfo.getFragmentUUID());
                Logger.i(TAG_VIEW, "Detect=>" + viewInfo.toString());

                // A down starts a stored gesture, a move adds to it, and an up or cancel ends it.
                // Any other masked action, such as a second pointer going down, is ignored.
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mEventOpt.startStoreEvent(viewInfo, motionEvent);
                        break;
                    case MotionEvent.ACTION_UP:
                        mEventOpt.endStoreEvent(viewInfo, motionEvent);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mEventOpt.addStoreEvent(viewInfo, motionEvent);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mEventOpt.endStoreEvent(viewInfo, motionEvent);
                        break;
                }
            } else {
                // A null view is only logged; nothing is stored for that event.
                Logger.w(TAG_VIEW, "Detect=>NOT_FOUND");
            }
        }

        @Override
        public boolean isEnableDetachView(Context context) {
            // Always answers true.
            return true;
        }
    }

    /**
     * Drives enter-point tracking, the layout manager's lifecycle hooks, reflection-based hooking
     * on resume and the ADMIN floating window.
     */
    private static class ActivityLifecycleCallbacksImpl implements Application.ActivityLifecycleCallbacks {

        /**
         * The singleton is fetched when this callback is built, once per `initHeatMap`.
         */
        private WrapperLayoutManager mLayoutMgr = WrapperLayoutManager.getInstance();

        public ActivityLifecycleCallbacksImpl() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            String strActName = activity.getClass().getName();
            Logger.v(TAG_LIFECYCLE, "onActivityCreated(" + strActName + ")");

            // 记录进入点
            if (isEnableEnterPoint()) {
                // A push happens only when enter-point mode is already on at creation. If two
                // instances of the same enter-point activity are created, the name is pushed twice
                // and each destroy pops one.
                if (sEnterPoint.contains(strActName)) {
                    Logger.d(TAG_LIFECYCLE, "pushEnterAct(" + strActName + ")");
                    sEnterActStack.push(strActName);
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            mLayoutMgr.onActivityStarted(activity);
            Logger.v(TAG_LIFECYCLE, "onActivityStarted(" + activity.getClass().getName() + ")");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mLayoutMgr.onActivityResumed(activity);
            Logger.v(TAG_LIFECYCLE, "onActivityResumed(" + activity.getClass().getName() + ")");

            // 反射适配，如果当前Activity没有被Hook，则进行Hook
            if (!HookHelper.checkObject(activity)
                    && HookHelper.IS_DEGRADE_PROCESS
                    && !HookHelper.isDoNotWrapper(activity)) {
                ViewUtils.attach(activity);
                HookHelper.hookActivity(activity);
                HeatMapUtil.setLastActivityName(activity.getClass().getName());
            }

            // Admin模式下显示悬浮球
            if (HookHelper.isAdminMode()) {
                FloatBuilder floatBuilder = FloatBuilder.getInstance();

                if (sBuilder != null && sBuilder.userType != null) {
                    floatBuilder.setUserType(sBuilder.userType.type());
                }

                floatBuilder.getFloatWindow(activity).show();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            mLayoutMgr.onActivityPaused(activity);
            Logger.v(TAG_LIFECYCLE, "onActivityPaused(" + activity.getClass().getName() + ")");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mLayoutMgr.onActivityStopped(activity);
            Logger.v(TAG_LIFECYCLE, "onActivityStopped(" + activity.getClass().getName() + ")");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Logger.v(TAG_LIFECYCLE, "onActivitySaveInstanceState(" + activity.getClass().getName() + ")");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            String strActName = activity.getClass().getName();
            Logger.v(TAG_LIFECYCLE, "onActivityDestroyed(" + strActName + ")");

            if (isEnableEnterPoint()) {
                // Pops only when the top of the stack is this activity. Example: stack [A, B] and
                // A destroyed first leaves the stack unchanged with a warning, so A stays counted.
                if (sEnterPoint.contains(strActName)) {
                    if (!sEnterActStack.isEmpty()) {
                        String expectedActName = sEnterActStack.peek();
                        if (strActName.equals(expectedActName)) {
                            // 移除最后的Activity缓存
                            sEnterActStack.pop();
                            Logger.d(TAG_LIFECYCLE, "popEnterAct(" + expectedActName + ")");
                        } else {
                            Logger.w(TAG_LIFECYCLE, "popEnterAct(" + expectedActName + ") not equal to current activity");
                        }
                    } else {
                        Logger.w(TAG_LIFECYCLE, "sEnterActStack is empty");
                    }
                }
            }
        }
    }

    private static void initDataUpload(Application application) {
        // Registers a collect plugin under a fixed plugin code; its trigger callback does nothing
        // here.
        UploadManager.register(new CollectPlugin<HeatMapUploadModel>() {
            @Override
            public void onTriggered(Application application, CollectBehavior<HeatMapUploadModel> behavior) {
            }

            @Override
            public String pluginCode() {
                return "10007";
            }
        });
    }

    private static void saveInitConf(Builder builder, Application application) {
        SharedPreferences spConf =
                application.getSharedPreferences("com.lanvitor.android.sdk.heatmap.lib", Context.MODE_PRIVATE);

        // save hook mode conf
        SharedPreferences.Editor editor = spConf.edit();
        // Stores the mode's ordinal, which `getHookMode` reads back. `apply()` writes to disk
        // asynchronously, while the in-memory preferences update at once.
        editor.putInt("HeatMap.HookMode", builder.hookMode.ordinal());
        editor.apply();
    }

    private static void initHeatMap(Application application) {

        // A new callback, and with it a new event store, is built on each enable and replaces any
        // global callback set before.
        HookHelper.setGlobalTouchEventCallback(new TouchEventCallbackImpl(application));

        sLifeCallback = new ActivityLifecycleCallbacksImpl();
        // The instance is kept in `sLifeCallback` so the matching unregister removes exactly this
        // object.
        application.registerActivityLifecycleCallbacks(sLifeCallback);
    }

    private static void unInitHeatMap(Application application) {

        // Clearing the global callback stops touch events reaching this class before the lifecycle
        // callback is removed.
        HookHelper.setGlobalTouchEventCallback(null);

        application.unregisterActivityLifecycleCallbacks(sLifeCallback);
        sLifeCallback = null;
    }

    /**
     * Holds the options that `init` reads directly from its fields. The three allow-list and
     * enter-point flags stay live after `init`, since the public setters and the configuration
     * callback change them on this same object.
     */
    public static class Builder {
        // Fields
        private Context context;
        private boolean isDebug = false;
        private boolean defaultEnable = true;
        private boolean isLimitNetFailTime = true;
        private boolean isEnableReflectAdapt = true;
        private boolean isReflectAdaptActivity = true;
        private boolean isReflectAdaptFragment = true;
        private boolean isReflectAdaptFragmentV4 = true;
        /**
         * Passed unchanged to `Logger.init`.
         */
        private int logLevel = 5;
        private UserType userType = null;
        private HookHelper.HookMode hookMode = HookHelper.HookMode.USER;
        /**
         * Default callback that discards errors and log messages, so `reportError` and
         * `logToReport` work before a callback is set.
         */
        private HeatMapCallback heatmapCallback = new HeatMapCallback() {
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onLog(int logLevel, String msg) {
            }
        };
        /**
         * All three filters start off, so every activity and enter point passes until they are
         * switched on.
         */
        private boolean enableWriteList = false;
        private boolean enableEnterPoint = false;
        private boolean enableFragmentWriteList = false;

        public Builder(Context context) {
            this.context = context;
        }

        public boolean isDebug() {
            return isDebug;
        }

        public Builder setDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public Builder setDefaultEnable(boolean enable) {
            this.defaultEnable = enable;
            return this;
        }

        public boolean isDefaultEnable() {
            return defaultEnable;
        }

        public boolean isLimitNetFailTime() {
            return isLimitNetFailTime;
        }

        public Builder setLimitNetFailTime(boolean isLimitNetFailTime) {
            this.isLimitNetFailTime = isLimitNetFailTime;
            return this;
        }

        public int getLogLevel() {
            return logLevel;
        }

        public Builder setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder enableUserMode() {
            this.hookMode = HookHelper.HookMode.USER;
            return this;
        }

        public Builder enableDemoMode() {
            this.hookMode = HookHelper.HookMode.DEMO;
            return this;
        }

        public Builder enableAdminMode() {
            this.hookMode = HookHelper.HookMode.ADMIN;
            return this;
        }

        public HookHelper.HookMode getHookMode() {
            return this.hookMode;
        }

        public Builder setUserType(UserType type) {
            this.userType = type;
            return this;
        }

        public UserType getUserType() {
            return this.userType;
        }

        public boolean isEnableReflectAdapt() {
            return isEnableReflectAdapt;
        }

        public Builder setEnableReflectAdapt(boolean isEnableReflectAdapt) {
            this.isEnableReflectAdapt = isEnableReflectAdapt;
            return this;
        }

        public boolean isReflectAdaptActivity() {
            return isReflectAdaptActivity;
        }

        public Builder setReflectAdaptActivity(boolean isReflectAdaptActivity) {
            this.isReflectAdaptActivity = isReflectAdaptActivity;
            return this;
        }

        public boolean isReflectAdaptFragment() {
            return isReflectAdaptFragment;
        }

        public Builder setReflectAdaptFragment(boolean isReflectAdaptFragment) {
            this.isReflectAdaptFragment = isReflectAdaptFragment;
            return this;
        }

        public boolean isReflectAdaptFragmentV4() {
            return isReflectAdaptFragmentV4;
        }

        public Builder setReflectAdaptFragmentV4(boolean isReflectAdaptFragmentV4) {
            this.isReflectAdaptFragmentV4 = isReflectAdaptFragmentV4;
            return this;
        }

        public boolean isEnableWriteList() {
            return enableWriteList;
        }

        public Builder setEnableWriteList(boolean enableWriteList) {
            this.enableWriteList = enableWriteList;
            return this;
        }

        public boolean isEnableEnterPoint() {
            return enableEnterPoint;
        }

        public Builder setEnableEnterPoint(boolean enableEnterPoint) {
            this.enableEnterPoint = enableEnterPoint;
            return this;
        }

        public Builder setCallback(HeatMapCallback callback) {
            this.heatmapCallback = callback;
            return this;
        }

        public void init() {
            // Shortcut that ends a builder chain by passing this builder to `HeatMapHelper.init`.
            HeatMapHelper.init(this);
        }
    }

    /**
     * The `type` string is sent to the ADMIN floating window through `setUserType`; `desc` is not
     * read here.
     */
    public enum UserType {
        LANVITOR("lanvitor", "大风车用户"),
        CHENIU("cheniu", "车牛用户"),
        BUYER("buyer", "C端用户"),
        INTRA_OPERATOR("intra_operator", "内部用户"),
        CUSTOMER("customer", "搜车客户");

        private String type;
        private String desc;

        UserType(String type, String desc) {
            this.type = type;
            this.desc = desc;
        }

        public String type() {
            return this.type;
        }

        public String desc() {
            return this.desc;
        }
    }

    /**
     * Set through `Builder.setCallback`. It receives throwables from `reportError` and
     * level-tagged messages from `logToReport`.
     */
    public interface HeatMapCallback {
        void onError(Throwable t);

        void onLog(int logLevel, String msg);
    }
}
