package com.lanvitor.android.sdk.sdkbase;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * What the SDKs know of the host app: its label, version, build type and Application. The router
 * scheme is the app's package name.
 */
public final class HostInfo {

    private final Application mApplication;
    private final BuildType mBuildType;
    private final String mAppName;
    private final String mVersionName;
    private final int mVersionCode;

    HostInfo(Application application, BuildType buildType) {
        mApplication = application;
        mBuildType = buildType;
        PackageManager packageManager = application.getPackageManager();
        mAppName = application.getApplicationInfo().loadLabel(packageManager).toString();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(application.getPackageName(), 0);
            mVersionName = packageInfo.versionName;
            mVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Application getApplication() {
        return mApplication;
    }

    public BuildType getBuildType() {
        return mBuildType;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getScheme() {
        return mApplication.getPackageName();
    }
}
