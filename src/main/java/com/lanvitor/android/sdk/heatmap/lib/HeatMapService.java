/*
 * Sets up heatmap recording per process. init looks up the current process name. In a process
 * whose name contains "remote_hot", it keeps the application context, configures network failure
 * limiting, measures the screen and starts the save service; it also starts the upload service,
 * but only in USER hook mode. Any other process just sets the API debug flag and measures the
 * screen. The measured DeviceInfoModel and the context are static, so getDeviceInfoModel can
 * rebuild the model later, and exitApp and unInit act on whatever that setup left.
 */
package com.lanvitor.android.sdk.heatmap.lib;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.lanvitor.android.sdk.heatmap.lib.model.DeviceInfoModel;
import com.lanvitor.android.sdk.heatmap.lib.net.HeatMapApi;
import com.lanvitor.android.sdk.heatmap.lib.util.HookHelper;
import com.lanvitor.android.sdk.heatmap.lib.util.Logger;
import com.lanvitor.android.sdk.net.NetWorkUtil;

public class HeatMapService {

    private static final String TAG = "HeatMap-Service";

    /**
     * 设备屏幕信息
     */
    private static DeviceInfoModel mDeviceInfoModel;
    /**
     * 上传进程的 Application Context
     */
    private static Context mAppContext;

    /**
     * Returns null when neither init path has run in this process, since the lazy rebuild needs
     * the context that only initEx stores.
     */
    public static DeviceInfoModel getDeviceInfoModel() {
        if (mDeviceInfoModel == null && mAppContext != null) {
            initDeviceInfo(mAppContext);
        }
        return mDeviceInfoModel;
    }

    /**
     * Replaces the cached model on every call; the bar heights come from system resources and are
     * 0 when the resource is not found.
     */
    public static void initDeviceInfo(Context context) {
        mDeviceInfoModel = new DeviceInfoModel();

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        mDeviceInfoModel.screenHeight = dm.heightPixels;
        mDeviceInfoModel.screenWidth = dm.widthPixels;

        Resources resources = context.getResources();
        mDeviceInfoModel.statusBarHeight = HeatMapUtil.getStatusBarHeight(resources);
        mDeviceInfoModel.navigationBarHeight = HeatMapUtil.getNavigationBarHeight(resources);
    }

    public static void init(Context context) {
        init(context, false);
    }

    /**
     * 进程初始化
     *
     * @param context
     */
    public static void init(Context context, boolean isDebug) {
        init(context, isDebug, true);
    }

    public static void init(Context context, boolean isDebug, boolean needLimitFailTime) {
        String processName = HeatMapUtil.getProcessName(context, android.os.Process.myPid());
        Logger.v(TAG, "Process -> " + processName + "，Debug -> " + isDebug);
        // 上传进程时还需要做一些初始化工作
        if (processName != null && processName.contains("remote_hot")) {
            // 初始化录制
            initEx(context, isDebug, needLimitFailTime);
        } else {
            HeatMapApi.setDebug(isDebug);
            initDeviceInfo(context);
        }
    }

    /**
     * 进程退出
     *
     * @param context
     */
    public static void unInit(Context context) {
        // Stops upload only in USER mode, matching the only case in which initEx starts it.
        if (HeatMapHelper.getHookMode(context) == HookHelper.HookMode.USER) {
            stopUpload(context);
        }
    }

    /**
     * 上线，热力图开始录制
     *
     * @param context
     */
    private static void initEx(Context context, final boolean isDebug, final boolean needLimitFailTime) {
        Logger.v(TAG, "HookMode -> " + HeatMapHelper.getHookMode(context));

        // Kept as the application context so the static reference outlives any activity passed in.
        mAppContext = context.getApplicationContext();

        // The fail-limit flag and the failure counter are set before any upload service is
        // started.
        NetWorkUtil.setsNeedLimitFailTime(needLimitFailTime);
        NetWorkUtil.resetFailTime();

        HeatMapApi.setDebug(isDebug);

        // 初始化一些静态量
        initDeviceInfo(mAppContext);

        // 初始化录制
        initRecord(mAppContext);

        // 初始化上传，仅在执行用户录制模式下，才会自动开启上传的Service
        if (HeatMapHelper.getHookMode(context) == HookHelper.HookMode.USER) {
            startUpload(mAppContext);
        }
    }

    /**
     * 初始化热力图录制功能
     *
     * @param context
     */
    private static void initRecord(Context context) {
        // 初始化文件存储服务
        HeatMapUtil.startSaveService(context, null);
    }

    /**
     * 启动上传消息
     *
     * @param context
     */
    private static void startUpload(Context context) {
        HeatMapUtil.startSendService(context);
    }

    /**
     * 停止上传服务
     *
     * @param context
     */
    private static void stopUpload(Context context) {
        HeatMapUtil.stopSendService(context);
    }

    /**
     * Resets the failure count, then asks the service to upload again; does nothing in a process
     * where initEx never ran.
     */
    public static void exitApp() {
        NetWorkUtil.resetFailTime();
        if (mAppContext != null) {
            startUpload(mAppContext);
        }
    }

}
