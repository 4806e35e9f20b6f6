/*
 * Static helpers shared by the library: version lookup for this app's package, one lazily built
 * Gson used to convert bridge payloads, logging that stays silent unless DEBUG is set, and
 * launching an installed map app to search for a destination.
 */
package com.lanvitor.android.webview.helper.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

public final class InternalUtil {
    public static final int ID_REFRESH = 32767;
    public static final String WEBV_PLATFORM = "android";
    public static final String WEBV_VERSION = "1";

    /**
     * Returns 0 when the package manager cannot find this app's own package.
     */
    public static int getVersionCode(@NonNull Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @NonNull
    public static String getVersionName(@NonNull Context context) {
        String versionName = "-";
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private InternalUtil() {
    }

    private static volatile Gson INSTANCE;
    /**
     * Lazily creates one Gson with double-checked locking; the volatile field makes the fully
     * built instance visible to other threads.
     */
    public static Gson getGson() {
        if(null == INSTANCE) {
            synchronized (InternalUtil.class) {
                if (null == INSTANCE) {
                    INSTANCE = new Gson();
                }
            }
        }
        return INSTANCE;
    }

    static final String LOG_TAG = "Tower";
    /**
     * Public and mutable, so the host app switches all logging below on or off; it is false by
     * default.
     */
    public static boolean DEBUG = false;

    public static void d(String msg) {
        if (DEBUG) Log.d(LOG_TAG, msg);
    }

    public static void d(String tag, String msg) {
        // Prefixing "" turns a null msg into the text "null" before it reaches Log.
        if (DEBUG) Log.d(tag, "" + msg);
    }

    public static void e(String msg) {
        if (DEBUG) Log.e(LOG_TAG, "" + msg);
    }

    public static void e(String tag, String msg) {
        if (DEBUG) Log.e(tag, "" + msg);
    }

    public static void i(String msg) {
        if (DEBUG) Log.i(LOG_TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (DEBUG) Log.i(tag, msg);
    }

    public static void v(String msg) {
        if (DEBUG) Log.v(LOG_TAG, msg);
    }

    public static void v(String tag, String msg) {
        if (DEBUG) Log.v(tag, "" + msg);
    }

    public static void w(String msg) {
        if (DEBUG) Log.w(LOG_TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (DEBUG) Log.w(tag, "" + msg);
    }


    /**
     * 启动高德/百度地图
     *
     * @param mContext
     * @param destination
     */
    public static void startMapApplication(Context mContext, String destination) {
        // Checks the first map package, then the second, and starts the matching app with a search
        // URI built from destination. If neither is installed, or starting one throws, a long
        // toast asks the user to install a map app.
        final Context appContext = mContext;
        Intent intent = new Intent();
        try {
            if (isApplicationInstalled(appContext, "com.autonavi.minimap")) {
                intent.setAction("android.intent.action.VIEW");
                intent.addCategory("android.intent.category.DEFAULT");
                String data = String.format("androidamap://poi?sourceApplication=%1s&keywords=%2s&dev=0", "示例应用", destination);
                intent.setData(Uri.parse(data));
                // setPackage limits the intent to the checked app, so no other handler of the
                // scheme is chosen.
                intent.setPackage("com.autonavi.minimap");
                appContext.startActivity(intent);
            } else if (isApplicationInstalled(appContext, "com.baidu.BaiduMap")){
                String data = String.format("baidumap://map/place/search?query=%1s", destination);
                intent.setData(Uri.parse(data));
                intent.setPackage("com.baidu.BaiduMap");
                appContext.startActivity(intent);
            } else {
                // 不能启动导航，提示去应用市场下载地图应用
                Toast.makeText(appContext,"检测到您未安装地图应用,请去应用市场下载地图应用",Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(appContext,"检测到您未安装地图应用, 请去应用市场下载地图应用",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 判断是否已经安装过该应用
     *
     * @param mContext
     * @param packageName
     * @return
     */
    private static boolean isApplicationInstalled(Context mContext, String packageName) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed; that
        // case prints the stack trace and maps to false.
        PackageInfo packageInfo = null;
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        if (packageInfo == null) {
            return false; // 没有安装此应用
        } else {
            return true; // 已经安装此应用
        }
    }
}
