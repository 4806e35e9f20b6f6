package com.lanvitor.android.sdk.sdkbase;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * What the SDKs know of the host app: its name, version, build type and Application. The name goes
 * into HTTP headers, so it is the ASCII name of the APP_NAME meta-data (the label when there is
 * none); it is the app's router scheme too.
 */
public final class HostInfo {

    private final Application mApplication;
    private final BuildType mBuildType;
    private final String mAppName;
    private final String mVersionName;
    private final int mVersionCode;

    /**
     * Reads the package data once, here; the getters only return the stored values.
     */
    HostInfo(Application application, BuildType buildType) {
        mApplication = application;
        mBuildType = buildType;
        PackageManager packageManager = application.getPackageManager();
        try {
            Bundle metaData = packageManager.getApplicationInfo(application.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // metaData is null when the app declares no meta-data at all.
            String appName = metaData == null ? null : metaData.getString("APP_NAME");
            // Bundle.getString() gives null for a non-string APP_NAME, so a numeric value also
            // falls back to the label.
            mAppName = appName != null ? appName
                    : application.getApplicationInfo().loadLabel(packageManager).toString();
            // Flags 0: only the basic package info is needed for the version fields.
            PackageInfo packageInfo = packageManager.getPackageInfo(application.getPackageName(), 0);
            mVersionName = packageInfo.versionName;
            mVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package is not expected to fail; if it does, construction
            // fails instead of leaving the fields unset.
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

    /**
     * The scheme is the app name unchanged, so changing APP_NAME changes the scheme too.
     */
    public String getScheme() {
        return mAppName;
    }
}
