/*
 * Reads one application meta-data value from the manifest by key and returns it as a string. It
 * returns null when the app declares no meta-data, the key is missing, or the lookup fails with
 * anything other than NameNotFoundException, which is rethrown wrapped in a RuntimeException.
 */
package com.draranex.auction.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * 获取原生Application配置信息
 *
 */
public final class ManifestUtil {
    /**
     * Throws so the class cannot be instantiated, even through reflection.
     */
    private ManifestUtil() {
        throw new UnsupportedOperationException();
    }

    public static String getMeta(@NonNull Context context, String key) {
        Bundle metaData;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo =
                pm.getApplicationInfo(context.getPackageName(),
                                             PackageManager.GET_META_DATA);
            metaData = appInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // 应用未声明任何meta-data时metaData为null
        if (null == metaData) {
            return null;
        }
        Object value = metaData.get(key);
        // Non-string values are returned through toString, so an integer 5 becomes "5".
        return null != value ? value.toString() : null;
    }
}
