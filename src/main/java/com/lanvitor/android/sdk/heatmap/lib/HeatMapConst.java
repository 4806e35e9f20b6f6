/*
 * Shared constants: intent extra keys for the worker service, preference keys, a ten-second
 * interval in milliseconds and a mutable record flag.
 */
package com.lanvitor.android.sdk.heatmap.lib;

public class HeatMapConst {

    public static final String EVENT_SAVE_EXTRA = "MotionEvent_Model";
    public static final String SP_HOOK_MODE = "HeatMap.HookMode";
    public static final String SP_SEND_INFO_MARKED_TIME = "HeatMap.Last_Send_Time";

    public static final String SERVICE_TAG = "HeatMap.MotionEventWorkerService";

    public static long TIME_10_S = 10 * 1000;

    public static boolean sIsNeedRecord = true;
}
