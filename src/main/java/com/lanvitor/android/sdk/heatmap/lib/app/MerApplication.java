/*
 * Application base class that decides at attach time whether the heat-map hooks apply to this
 * process. Hooks apply only when the process name equals the package name and disableHeatMap()
 * returns false. In that case the base context passes through
 * HeatMapHelper.hookApplicationContext, and getBaseContext later routes through
 * HeatMapHelper.whenGetBaseContext. Otherwise the plain context is attached, and getBaseContext
 * returns HeatMapHelper.getOriginContext. initMainProcessPid stores the main pid in mMainPid, and
 * isMainProcess depends on that value.
 */
package com.lanvitor.android.sdk.heatmap.lib.app;

import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.support.multidex.MultiDex;

import com.lanvitor.android.sdk.heatmap.lib.HeatMapHelper;
import com.lanvitor.android.sdk.heatmap.lib.HeatMapUtil;
import com.lanvitor.android.sdk.heatmap.lib.util.Logger;

public class MerApplication extends Application {
    private static final String TAG = "HeatMap-" + MerApplication.class.getSimpleName();
    public static final Boolean CHECK_MAIN_PROCESS = true;
    private int mMainPid = -1;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Must run first, because isMainProcess compares the current pid against mMainPid;
        // overrides of disableHeatMap also run here, before any context is attached, so they must
        // not use getBaseContext.
        initMainProcessPid(base);
        if (isMainProcess() && !disableHeatMap()) {
            super.attachBaseContext(HeatMapHelper.hookApplicationContext(base));
        } else {
            Logger.d(TAG, "Current Pid=" + Process.myPid() + ", MainPid=" + mMainPid + ", DisableHeatMap=" + disableHeatMap());
            super.attachBaseContext(base);
        }
        // MultiDex.install is given this application, so it runs only after
        // super.attachBaseContext has attached a context.
        if (isEnableMultiDex()) {
            MultiDex.install(this);
        }
    }

    @Override
    public Context getBaseContext() {
        // If this runs before attachBaseContext, mMainPid is still -1, which never equals a real
        // pid, so the unhooked branch is taken.
        if (isMainProcess() && !disableHeatMap()) {
            return HeatMapHelper.whenGetBaseContext(super.getBaseContext());
        }
        Logger.d(TAG, "Current Pid=" + Process.myPid() + ", MainPid=" + mMainPid + ", DisableHeatMap=" + disableHeatMap());
        return HeatMapHelper.getOriginContext(super.getBaseContext());
    }

    private void initMainProcessPid(Context base) {
        if (CHECK_MAIN_PROCESS) {
            int currPid = Process.myPid();
            String currProcessNmae = HeatMapUtil.getProcessName(base, currPid);
            String pkgName = base.getPackageName();
            // A process named differently from the package, or a null name, leaves mMainPid at -1.
            if (pkgName.equals(currProcessNmae)) {
                mMainPid = Process.myPid();
                Logger.i(TAG, "MainPid => " + mMainPid);
            }
            Logger.d(TAG, "Current Pid => " + currPid + "/" + currProcessNmae);
        }
    }

    public boolean isMainProcess() {
        if (CHECK_MAIN_PROCESS) {
            return mMainPid != Process.myPid() ? false : true;
        }
        return true;
    }

    public boolean disableHeatMap() {
        return false;
    }

    public boolean isEnableMultiDex() {
        return false;
    }
}
