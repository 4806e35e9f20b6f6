/*
 * Process-wide logging switch over android.util.Log. A single static level decides which of the
 * debug, warn and error helpers write anything, and setLevel changes it for every caller at once.
 */
package com.lanvitor.android.sdk.scmedia.utils;

import android.util.Log;

public class SCMediaLog {

    public static final String API_TAG = "scmedia-api";
    public static final String RECORDER_TAG = "scmedia-recorder";
    public static final String PLAYER_TAG = "scmedia-player";
    public static final String EDITOR_TAG = "scmedia-editor";
    public static final String UPLOADER_TAG = "scmedia-uploader";
    public static final String CORE_TAG = "scmedia-core";
    public static final String FILTER_TAG = "scmedia-filter";
    public static final String CACHE_TAG = "scmedia-cache";
    public static final String EXAMPLE_TAG = "scmedia-example";

    /**
     * 日志级别
     */
    public static final int LOG_DEBUG = 1;
    public static final int LOG_WARN = 2;
    public static final int LOG_ERROR = 3;
    /**
     * 默认日志级别为 LOG_WARN
     */
    private static int mLogLevel = LOG_WARN;

    /**
     * 设置日志级别
     * @param logLevel 日志级别
     */
    public static void setLevel(int logLevel) {
        // Any value is accepted; one outside 1 to 3, such as 0, matches none of the checks below
        // and silences all output.
        mLogLevel = logLevel;
    }

    /**
     * 获取日志级别
     */
    public static int getLevel() {
        return mLogLevel;
    }


    public static void logd(String tag, String msg) {
        // Debug output appears only at LOG_DEBUG.
        if (mLogLevel == LOG_DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void logw(String tag, String msg) {
        if (mLogLevel == LOG_DEBUG || mLogLevel == LOG_WARN) {
            Log.w(tag, msg);
        }
    }

    public static void loge(String tag, String msg) {
        // Errors are written at any of the three defined levels.
        if (mLogLevel == LOG_DEBUG || mLogLevel == LOG_WARN
                || mLogLevel == LOG_ERROR) {
            Log.e(tag, msg);
        }
    }

    public static void loge(String tag, String msg, Throwable t) {
        if (mLogLevel == LOG_DEBUG || mLogLevel == LOG_WARN
                || mLogLevel == LOG_ERROR) {
            Log.e(tag, msg, t);
        }
    }
}
