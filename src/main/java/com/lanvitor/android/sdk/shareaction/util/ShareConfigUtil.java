package com.lanvitor.android.sdk.shareaction.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 检查分享渠道的回调页面是否已在 AndroidManifest 中注册：
 * 微信回调 {包名}.wxapi.WXEntryActivity，钉钉回调 {包名}.ddshare.DDShareActivity，
 * 抖音回调 {包名}.douyinapi.DouYinEntryActivity。没有回调页面时渠道无法返回分享结果。
 */
public class ShareConfigUtil {

    public static boolean isConfigWeChat(Context context) {
        return isActivityDeclared(context, ".wxapi.WXEntryActivity");
    }

    public static boolean isConfigDingDing(Context context) {
        return isActivityDeclared(context, ".ddshare.DDShareActivity");
    }

    public static boolean isConfigDouYin(Context context) {
        return isActivityDeclared(context, ".douyinapi.DouYinEntryActivity");
    }

    /**
     * Whether the app that receives a share (e.g. QQ, WeWork, Douyin) is installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Only whether the lookup throws matters; flag 0 requests no extra package details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean isActivityDeclared(Context context, String entry) {
        try {
            // The activity name is the app's package plus the suffix: package a.b looks for
            // a.b.wxapi.WXEntryActivity. An undeclared activity throws NameNotFoundException,
            // which is read as not configured.
            context.getPackageManager().getActivityInfo(
                new ComponentName(context.getPackageName(), context.getPackageName() + entry), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
