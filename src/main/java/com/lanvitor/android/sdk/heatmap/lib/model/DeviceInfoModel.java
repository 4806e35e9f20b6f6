/*
 * Holds screen metrics, plus a process-wide static clock pair that converts MotionEvent event
 * times into wall-clock milliseconds.
 */
package com.lanvitor.android.sdk.heatmap.lib.model;

import android.view.MotionEvent;

public class DeviceInfoModel {
    public int statusBarHeight;
    public int navigationBarHeight;
    public float screenWidth;
    public float screenHeight;

    // 第一次点击的世界时间戳
    public static long BASE_CURRENT_TIME_STAMP = -1;
    // 第一次点击的系统事件时间戳
    public static long BASE_EVENT_TIME_STAMP = -1;
    /**
     * 设置基础比较值
     * 将第一次点击时 当时的系统世界时间戳，以及事件本身的点击事件戳保存下来
     */
    public static void initCompareTime(MotionEvent ev) {
        // A value of -1 in either field means the pair is not yet set, so only the first event
        // records it and later calls leave it unchanged.
        if (BASE_CURRENT_TIME_STAMP < 0 || BASE_EVENT_TIME_STAMP < 0) {
            BASE_CURRENT_TIME_STAMP = System.currentTimeMillis();
            BASE_EVENT_TIME_STAMP = ev.getEventTime();
        }
    }

    /**
     * 传入事件时间戳，计算世界时间戳
     */
    public static String getWorldTimeStampByEventTime(long eventTime) {
        // Adds the event's distance from the base event time to the wall-clock base, e.g. base
        // 1000000, base event 500 and event 800 give "1000300"; before initCompareTime runs, both
        // -1 defaults are used.
        return String.valueOf(BASE_CURRENT_TIME_STAMP + (eventTime - BASE_EVENT_TIME_STAMP));
    }

    public float getRealCanvasHeight() {
        // Removes both system bars from the height, e.g. 1920 - 72 - 126 = 1722.
        return screenHeight - statusBarHeight - navigationBarHeight;
    }
}
