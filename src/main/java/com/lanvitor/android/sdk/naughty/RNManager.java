/*
 * Lets a host app show React Native screens and swap hooks with them. The static init stores the
 * Application and a host-supplied Interface, registers lifecycle callbacks, starts a
 * FetchUploadTask and initializes the jarvis BundleManager. The lifecycle callbacks keep a
 * newest-first stack of started activities and post foreground and background events to JS. The
 * singleton holds the current ReactNativeHost plus a callback id, component name and props that
 * chained setters fill before startActivity builds the launch intent. Most static helpers forward
 * to the Interface when one is set and otherwise fall back to a default. init must run first,
 * since getJSBundleFile reads the stored Application.
 */
package com.lanvitor.android.sdk.naughty;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.facebook.react.shell.MainReactPackage;
import com.lanvitor.android.jarvis.rn.bundle.manager.BundleManager;
import com.lanvitor.android.jarvis.rn.bundle.manager.model.RNEnv;
import com.lanvitor.android.jarvis.rn.bundle.manager.model.RNModuleInfo;
import com.lanvitor.android.sdk.naughty.activity.SCRNActivity;
import com.lanvitor.android.sdk.naughty.activity.SCRNDebugActivity;
import com.lanvitor.android.sdk.naughty.core.DecompressionTask;
import com.lanvitor.android.sdk.naughty.core.FetchUploadTask;
import com.lanvitor.android.sdk.naughty.core.RNBundleManager;
import com.lanvitor.android.sdk.naughty.core.SCCBridgePackage;
import com.lanvitor.android.sdk.naughty.core.UpdaterContext;
import com.lanvitor.android.sdk.naughty.util.MapUtil;
import com.lanvitor.android.sdk.naughty.util.RNUtils;
import com.lanvitor.android.sdk.naughty.widget.menu.FloatBuilder;
import com.lanvitor.android.sdk.naughty.widget.menu.FloatWindow;
import com.lanvitor.android.sdk.naughty.widget.zxing.activity.JumpActivity;
import com.lanvitor.android.sdk.naughty.widget.zxing.activity.ZXingLibrary;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is split in two: static fields are shared by the whole process, and instance fields live
 * on the single instance returned by getInstance.
 */
public class RNManager {

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile RNManager sInstance;
    /**
     * Set once by init; every forwarding method checks it for null and returns a default instead.
     */
    private static Interface sInterface;
    private static RouterInterface sRouterInterface;
    private static boolean sIsDev = false;
    /**
     * Makes init idempotent; it is set only at the end, so an exception earlier in init leaves a
     * later call free to run again.
     */
    private static boolean sHasInit = false;
    private static String sHost;
    /**
     * Started by init; startActivity launches nothing while this task is unfinished, and drops the
     * reference once it reports FINISHED.
     */
    private static FetchUploadTask sFetchUploadTask;

    /**
     * Target of postEvent and postNativeEvent; when it is null or has no current React context,
     * events are silently dropped.
     */
    private ReactNativeHost mReactNativeHost;

    /**
     * Copied into every launch intent under KEY_CALLBACK_ID.
     */
    private int mCallBackId;
    private String mComponentName;
    /**
     * Starts as an immutable empty map; setProps may replace it with null, which getRNIntent
     * tolerates.
     */
    private Map<String, Object> mProps = Collections.emptyMap();

    /**
     * handleRouterData feeds it one bundle name and data pair at a time, and completeRouterData
     * signals the end.
     */
    public interface RouterInterface {
        void handleData(String key, String value);

        void onComplete();
    }

    /**
     * Every hook has a no-op or empty default, so a host overrides only what it needs.
     */
    public abstract static class Interface {
        public List<ReactPackage> getCustomPackages() {
            return Collections.emptyList();
        }

        public Map<String, Object> getConstants() {
            return Collections.emptyMap();
        }

        public void handleData(int callbackId, Map<String, Object> data) {

        }

        public void parseProtocol(Activity activity, String url, Callback callback) {

        }

        public void toShare(Activity activity, String imgUrl, String title, String linkUrl, String content, Callback callback) {

        }

        public void handleLifeCycle(Activity activity, String viewName, Map<String, Object> lifeProps) {

        }

        public void handleModulesData(String event) {

        }

        public boolean clearOnHomePress() {
            return false;
        }

        public String getAppName() {
            return null;
        }

        public String getAppVersion() {
            return null;
        }

        public Map<String, String> handleHost() {
            return Collections.emptyMap();
        }

        public void handleException(Exception e, String tag) {

        }
    }

    public static final String KEY_CALLBACK_ID = "KEY_CALLBACK_ID";

    private static Application sApplication;

    /**
     * Newest first; weak references avoid keeping destroyed activities alive, and cleared entries
     * are pruned lazily by findTargetActivityInfo.
     */
    private static LinkedList<WeakReference<Activity>> sActivityRecords = new LinkedList<>();

    private RNManager() {
    }

    public static void init(@NonNull Application application, @NonNull Interface inter) {
        init(application, false, inter);
    }

    public static void init(@NonNull Application application, boolean isDev, @NonNull Interface inter) {
        init(application, isDev, null, inter);
    }

    /**
     * 初始化方法
     */
    public synchronized static void init(@NonNull Application application, boolean isDev, String host, @NonNull Interface inter) {
        // With the method synchronized, only the first call takes effect; later calls are ignored
        // even with different arguments.
        if (sHasInit) {
            return;
        }
        // These fields are assigned before anything else because getAppName, getAppVersion and
        // getEnv below read sInterface.
        sApplication = application;
        sInterface = inter;
        sIsDev = isDev;
        sHost = host;

        // The QR scanner is only prepared in dev mode, matching the dev-only float window.
        if (sIsDev) {
            ZXingLibrary.initDisplayOpinion(sApplication);
        }

        sApplication.registerActivityLifecycleCallbacks(new RNLifecycleCallbacks());
        sFetchUploadTask = new FetchUploadTask(application);
        sFetchUploadTask.execute();
        // The env name is upper-cased for Enum.valueOf; for example constant env "2" gives
        // "prepub" and then "PREPUB".
        BundleManager.initWithCopyBundle(application, getAppName(), getAppVersion(), "android", RNEnv.valueOf(getEnv().toUpperCase(Locale.ROOT)), BundleManager.RN_63_2, isDev);
        sHasInit = true;
    }

    @NonNull
    public static List<ReactPackage> getReactPackages() {
        // MainReactPackage and SCCBridgePackage always come first, and any custom packages are
        // appended after them.
        List<ReactPackage> packages = new ArrayList<>(8);
        packages.add(new MainReactPackage());
        packages.add(new SCCBridgePackage());

        // A null interface, or a null or empty custom list, yields just the two built-in packages.
        if (sInterface == null || sInterface.getCustomPackages() == null
                || sInterface.getCustomPackages().isEmpty()) {
            return packages;
        }
        packages.addAll(sInterface.getCustomPackages());
        return packages;
    }

    public ReactNativeHost getmReactNativeHost() {
        return mReactNativeHost;
    }

    /**
     * The local copy means the volatile field is read once on the common path; the second check
     * inside the lock stops two threads from each creating an instance.
     */
    public static RNManager getInstance() {
        RNManager rnManager = sInstance;
        if (rnManager == null) {
            synchronized (RNManager.class) {
                rnManager = sInstance;
                if (rnManager == null) {
                    rnManager = new RNManager();
                    sInstance = rnManager;
                }
            }
        }
        return rnManager;
    }

    public static Application getApplication() {
        return sApplication;
    }

    private static void pushActivity(Activity activity) {
        if (activity == null || sActivityRecords == null) {
            return;
        }
        // Putting the newest at the head lets currentActivity read getFirst.
        sActivityRecords.offerFirst(new WeakReference<>(activity));
    }

    private static void popActivity(Activity activity) {
        if (sActivityRecords == null) {
            return;
        }
        // When no match is found, this gets a fresh empty WeakReference, which remove() cannot
        // match because references compare by identity, so the list is unchanged.
        WeakReference<Activity> target = findTargetActivityInfo(activity, sActivityRecords);
        sActivityRecords.remove(target);
    }

    @Nullable
    private static WeakReference<Activity> findTargetActivityInfo(@Nullable Activity activity,
                                                                  @Nullable LinkedList<WeakReference<Activity>> array) {
        // An empty reference is returned instead of null so popActivity can hand it straight to
        // remove.
        if (activity == null || array == null) {
            return new WeakReference<>(null);
        }
        Iterator<WeakReference<Activity>> iterator = array.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> info = iterator.next();
            // The search stops at the first match, so cleared entries after it are not pruned on
            // this pass.
            if (info.get() != null && info.get().equals(activity)) {
                return info;
            }

            //如果该元素已经失效，将其从栈里面移除
            if (info.get() == null) {
                iterator.remove();
            }
        }
        return new WeakReference<>(null);
    }

    public Activity currentActivity() {
        // The head may be a cleared reference, so this can return null even when the list is not
        // empty.
        return sActivityRecords != null && !sActivityRecords.isEmpty() ? sActivityRecords.getFirst().get() : null;
    }

    /**
     * Counts activities started but not yet stopped. With A started (0 to 1, ToForegroundAction),
     * B started (2), A stopped (1) and B stopped (0, ToBackgroundAction), the app is foreground
     * between the two events.
     */
    private static int sCount = 0;

    private static class RNLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // The debug float window is shown only in dev mode, and only if it is not already
            // showing.
            if (sIsDev) {
                FloatWindow window = FloatBuilder.getInstance().getFloatWindow(activity);
                if (window != null && !window.isShowing()) {
                    window.show();
                }
            }
        }

        @Override
        public void onActivityStarted(final Activity activity) {
            if (sCount == 0) {
                // postNativeEvent is a no-op until a host with a live React context is set, so the
                // first foreground event at launch may be dropped.
                RNManager.getInstance().postNativeEvent("ToForegroundAction");
            }
            sCount += 1;

            pushActivity(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The count is decremented before the check so the event fires on the transition from
            // 1 to 0.
            sCount -= 1;
            if (sCount == 0) {
                RNManager.getInstance().postNativeEvent("ToBackgroundAction");
            }
            popActivity(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    public static void loadScanBundle(Context context) {
        // Opens the scanner screen with REQUEST_TYPE set to 1.
        Intent intent = new Intent(context, JumpActivity.class);
        intent.putExtra("REQUEST_TYPE", 1);
        context.startActivity(intent);
    }

    public static void loadLocalBundle(final Context context) {
        // The dialog needs an activity window, so without a tracked current activity this returns
        // without showing anything.
        final Activity activity = getInstance().currentActivity();
        if (activity == null) {
            return;
        }

        View dialogView = LayoutInflater.from(context).inflate(R.layout.naughty_view_module_prompts, null);
        final EditText editText = (EditText) dialogView.findViewById(R.id.naughty_prompts_key);
        // The field is prefilled with the last saved module name; confirming saves the new name
        // and starts the debug screen against localhost:8081.
        editText.setText(RNUtils.getLastModuleName(context));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("设置模块名").setView(dialogView);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RNUtils.saveModuleName(context, editText.getText().toString());
                getInstance().setComponentName(editText.getText().toString()).startLocalActivity(context);
            }
        });
        builder.show();
    }

    public static void loadRemoteBundle(Context context, String moduleName) {
        Map<String, Object> props = new HashMap<>(12);
        // Config props are read as one "key=value" per line; a line like "a=b=c" or a blank line
        // does not split into exactly two parts and is skipped. All values are stored as strings.
        String[] properties = RNUtils.getConfigProps(context).split("\n");

        for (String property : properties) {
            String[] pro = property.split("=");
            if (pro.length == 2) {
                props.put(pro[0], pro[1]);
            }
        }

        // The parsed map replaces any earlier props on the singleton before the normal launch path
        // runs.
        getInstance().setComponentName(moduleName).setProps(props).startActivity(context);
    }

    /**
     * 协议解析器
     */
    public static void mergeProtocolData(Activity activity, String url, ReadableMap props, Callback callback) {
        // The query from transData, or nothing when props are empty, is appended to the url as is
        // before forwarding.
        url += transData(props);
        parseProtocol(activity, url, callback);
    }

    /**
     * The map as a protocol's query ("?a=1&b[]=x&b[]=y"), or "" when it is empty.
     */
    public static String transData(ReadableMap props) {
        // Trace: {a:1, b:["x y","z"], c:[]} builds "a=1&b[]=x+y&b[]=z&c&" and returns
        // "?a=1&b[]=x+y&b[]=z&c". Keys are not encoded, values are, and key order follows
        // JSONObject iteration.
        String protocolParams = "";
        try {
            JSONObject jsonObject = MapUtil.toJSONObject(props);
            Iterator keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                Object value = jsonObject.get(key);
                if (value instanceof JSONArray) {
                    JSONArray array = (JSONArray) value;
                    if (array.length() == 0) {
                        protocolParams += key + "&";
                        continue;
                    }
                    for (int i = 0; i < array.length(); i++) {
                        protocolParams += key + "[]=" + encodeString(array.getString(i)) + "&";
                    }
                } else {
                    protocolParams += key + "=" + encodeString(value) + "&";
                }
            }
        } catch (JSONException e) {
            // After a JSONException, whatever was built so far is still returned with its "?"
            // prefix.
            e.printStackTrace();
        }

        //去掉末尾的&并加上?
        protocolParams = protocolParams.length() > 0 ? "?" + protocolParams.substring(0, protocolParams.length() - 1) : protocolParams;
        return protocolParams;
    }

    public static String encodeString(Object params) {
        String encodeString;
        try {
            // Java platforms must support UTF-8, so the raw toString fallback is not reached in
            // practice.
            encodeString = URLEncoder.encode(params.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodeString = params.toString();
        }
        return encodeString;
    }

    private static void parseProtocol(Activity activity, String url, Callback callback) {
        // Without an interface the callback is never invoked.
        if (sInterface != null) {
            sInterface.parseProtocol(activity, url, callback);
        }
    }

    /**
     * app分享
     */
    public static void toShare(Activity activity, String imgUrl, String title, String linkUrl, String content, Callback callback) {
        if (sInterface != null) {
            sInterface.toShare(activity, imgUrl, title, linkUrl, content, callback);
        }
    }

    /**
     * 和业务线数据交互
     */
    public static void handleData(int callbackID, Map<String, Object> map) {
        if (sInterface != null) {
            sInterface.handleData(callbackID, map);
        }
    }

    /**
     * 同步属性值
     */
    public static void handleLifeCycle(Activity activity, String viewName, Map<String, Object> lifeProps) {
        if (sInterface != null) {
            sInterface.handleLifeCycle(activity, viewName, lifeProps);
        }
    }

    /**
     * 是否开发模式
     */
    public static boolean isDev() {
        return sIsDev;
    }

    /**
     * 获取自定义地址
     */
    public static String getCustomHost() {
        return sHost;
    }

    public static Map<String, Object> getConstants() {
        if (sInterface == null) {
            return Collections.emptyMap();
        }
        return sInterface.getConstants();
    }

    /**
     * 获取环境
     */
    public static String getEnv() {
        String env = "";
        // String.valueOf turns a missing key into "null", which falls to prod. An Integer 0 gives
        // "0" and so dev, while a Double 0.0 gives "0.0" and so prod.
        switch (String.valueOf(getConstants().get("env"))) {
            case "0":
                env = "dev";
                break;
            case "2":
                env = "prepub";
                break;
            case "1":
                env = "prod";
                break;
            default:
                env = "prod";
        }
        return env;
    }

    /**
     * 获取app名
     *
     * @return string
     */
    public static String getAppName() {
        if (sInterface != null) {
            // Once an interface is set its value is returned even if it is null, as the default
            // getAppName returns; "naughty" is used only without an interface.
            return sInterface.getAppName();
        }
        return "naughty";
    }

    /**
     * 获取app版本
     *
     * @return string
     */
    public static String getAppVersion() {
        if (sInterface != null) {
            // Same rule as getAppName: the "1.0" fallback applies only when no interface is set.
            return sInterface.getAppVersion();
        }
        return "1.0";
    }

    /**
     * 抛出异常
     */
    public void handleException(Exception e, String tag) {
        if (sInterface != null) {
            sInterface.handleException(e, tag);
        }
    }

    /**
     * 域名映射
     *
     * @return map
     */
    public Map<String, String> handleHost() {
        if (sInterface != null) {
            return sInterface.handleHost();
        }
        return Collections.emptyMap();
    }

    /**
     * 模块信息收集
     */
    public void handleModulesData(String modulesData) {
        if (sInterface != null) {
            sInterface.handleModulesData(modulesData);
        }
    }

    /**
     * 是否清空沙盒
     */
    public boolean clearOnHomePress() {
        if (sInterface != null) {
            return sInterface.clearOnHomePress();
        }
        return false;
    }

    /**
     * 向js端发送事件
     *
     * @param eventName eventName
     * @param params    event params
     */
    public void postEvent(String eventName, @Nullable WritableMap params) {
        // Uses whichever host is current, so events go to the screen most recently registered
        // through setReactNativeHost.
        postEvent(mReactNativeHost, eventName, params);
    }

    public void postEvent(ReactNativeHost nativeHost, String eventName, @Nullable WritableMap params) {
        ReactContext reactContext = nativeHost.getReactInstanceManager().getCurrentReactContext();
        // No current context means the JS runtime is not loaded yet, and the event is dropped.
        if (reactContext == null) {
            return;
        }
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        emitter.emit(eventName, params);
    }

    public void syncHost() {
        // Sent with no payload through the same drop-if-no-context path as postNativeEvent.
        postNativeEvent("kEventEmitterHostsListChange");
    }

    public void postNativeEvent(String eventName) {
        if (mReactNativeHost == null || mReactNativeHost.getReactInstanceManager() == null) {
            return;
        }
        ReactContext context = mReactNativeHost.getReactInstanceManager().getCurrentReactContext();
        if (context == null) {
            return;
        }
        // Emits through RCTNativeAppEventEmitter with null params, unlike postEvent, which uses
        // RCTDeviceEventEmitter.
        context
                .getJSModule(RCTNativeAppEventEmitter.class)
                .emit(eventName, null);
    }

    public void setReactNativeHost(ReactNativeHost mReactNativeHost) {
        this.mReactNativeHost = mReactNativeHost;
    }

    /**
     * The setters return this so calls chain, as in loadRemoteBundle.
     */
    public RNManager setCallBackId(int callBackId) {
        this.mCallBackId = callBackId;
        return this;
    }

    public String getComponentName() {
        // Logs on every read.
        RNUtils.log("获取bundle模块名：" + mComponentName);
        return mComponentName;
    }

    public RNManager setComponentName(String componentName) {
        this.mComponentName = componentName;
        return this;
    }

    public Map<String, Object> getProps() {
        return mProps;
    }

    public RNManager setProps(Map<String, Object> mProps) {
        this.mProps = mProps;
        return this;
    }

    public void startLocalActivity(Context context) {
        // Saves "localhost:8081" as the server before launching the debug screen;
        // startRemoteActivity skips this and keeps whatever server was saved earlier.
        RNUtils.saveServer(context, "localhost" + ":8081");
        context.startActivity(getRNDebugIntent(context));
    }

    public void startRemoteActivity(Context context) {
        context.startActivity(getRNDebugIntent(context));
    }

    @NonNull
    private Intent getRNDebugIntent(Context context) {
        Intent intent = new Intent(context, SCRNDebugActivity.class);
        intent.putExtra(KEY_CALLBACK_ID, mCallBackId);
        // NEW_TASK allows starting from a non-activity context such as the Application; CLEAR_TOP
        // brings an existing instance up and finishes the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @NonNull
    private Intent getRNIntent(Context context) {
        Intent intent = new Intent(context, SCRNActivity.class);
        intent.putExtra(KEY_CALLBACK_ID, mCallBackId);

        boolean shouldNewTask = true;

        // A missing or null "shouldNewTask" prop keeps the default of true. A String value is
        // parsed as a boolean; any other non-Boolean value makes the cast throw ClassCastException.
        if (getProps() != null && getProps().get("shouldNewTask") != null) {
            Object value = getProps().get("shouldNewTask");
            // For example "false" or "yes" as strings both parse to false and lead to SINGLE_TOP,
            // while a Boolean true keeps NEW_TASK.
            shouldNewTask = value instanceof String ? Boolean.parseBoolean((String) value) : (boolean) value;
        }

        if (shouldNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }

    public void startActivity(Context context) {
        // Marks the server as "no_http_server" so the screen loads from a bundle instead of a dev
        // server.
        RNUtils.saveServer(context, "no_http_server");
        startActivity(context, getRNIntent(context));
    }

    public void startActivity(Context context, Intent intent) {
        // Setting the id again means an intent supplied by the caller also carries the current
        // callback id.
        intent.putExtra(KEY_CALLBACK_ID, mCallBackId);

        boolean bundleUpdateFlag = true;

        //仍在执行的FetchUploadTask完成前不启动页面
        if (sFetchUploadTask != null) {
            // Once FINISHED, the task is dropped so later calls skip this check. While it runs,
            // this call returns without launching anything.
            if (sFetchUploadTask.getStatus() == AsyncTask.Status.FINISHED) {
                sFetchUploadTask = null;
            } else {
                bundleUpdateFlag = false;
            }
        }

        if (bundleUpdateFlag) {
            String bundleFilePath = getJSBundleFile();
            // With no bundle file on disk, a DecompressionTask is started for this component
            // instead of the intent.
            if (TextUtils.isEmpty(bundleFilePath)) {
                RNUtils.log("本地bundle不存在");
                new DecompressionTask(this, context, mComponentName).execute();
            } else {
                RNUtils.log("bundle存放路径：" + bundleFilePath);
                RNUtils.log("加载bundle信息:" + mComponentName + "_" + UpdaterContext.getBranchVersion(context, mComponentName));
                context.startActivity(intent);
            }
        }
    }

    public String getJSBundleFile() {
        // An empty component name returns null without touching the disk.
        if (TextUtils.isEmpty(mComponentName)) {
            return null;
        }

        //初始化主bundle路径
        String bundleFileDir = sApplication.getDir("N3JSBundle", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + mComponentName;
        File bundleFile = new File(bundleFileDir, "index.android.jsbundle");

        if (bundleFile.exists()) {
            RNUtils.log("bundle文件大小：" + bundleFile.length());
            return bundleFile.getAbsolutePath();
        }
        return null;
    }

    /**
     * The bundle file of a module in effect (jarvis.rn BundleManager), or null when there is none.
     */
    public String getJSBundleFile(String moduleName) {
        // Asks the jarvis BundleManager for its recorded module info instead of probing the
        // N3JSBundle directory like the no-arg overload.
        RNModuleInfo info = BundleManager.requireBundleInfo(moduleName);
        return info == null || TextUtils.isEmpty(info.filePath) ? null : info.filePath;
    }

    /**
     * A fragment's host becomes the one events go to while its screen is in front.
     */
    public void setReactNativeFragmentHost(ReactNativeHost reactNativeHost, Activity activity) {
        // Only the host is stored, exactly as setReactNativeHost does.
        setReactNativeHost(reactNativeHost);
    }

    public void clearReactNativeHost(ReactNativeHost reactNativeHost) {
        // The identity check stops a screen that is closing from clearing a host that a newer
        // screen has already set.
        if (mReactNativeHost == reactNativeHost) {
            mReactNativeHost = null;
        }
    }

    public static RNBundleManager getBundleManager() {
        // A new RNBundleManager is built on each call; none is cached.
        return new RNBundleManager(sApplication);
    }

    public static void setRouterInterface(RouterInterface inter) {
        sRouterInterface = inter;
    }

    public static void handleRouterData(String bundleName, String data) {
        // Router data without a registered RouterInterface is an error here, while
        // completeRouterData silently does nothing in that case.
        if (sRouterInterface == null) {
            throw new RuntimeException("bundle 中存在 router信息，请调用 RNManager.setRouterInterface()");
        }
        sRouterInterface.handleData(bundleName, data);
    }

    public static void completeRouterData() {
        if (sRouterInterface != null)
            sRouterInterface.onComplete();
    }
}
