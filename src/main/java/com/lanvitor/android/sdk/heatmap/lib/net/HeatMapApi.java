/*
 * Holds one process-wide debug flag and uses it to pick a test or a production address for each of
 * three endpoints: a common data endpoint, the heatmap query endpoint and the log upload endpoint.
 * The flag starts as true, so every getter returns the test address until setDebug(false) is
 * called.
 */
package com.lanvitor.android.sdk.heatmap.lib.net;

/**
 * URL跟服务接口管理
 */

public class HeatMapApi {

    // debug开关
    private static boolean sDebug = true;
    private static final String DEBUG_SERVER = "http://test-data-track.example/v1/common";
    private static final String RELEASE_SERVER = "https://data-track.example/v1/common";
    // 调试查询的接口
    private static final String DEBUG_API_SERVER = "http://report-test.example/api/heatmapapi/query.json";
    private static final String RELEASE_API_SERVER = "https://report-api.example/api/heatmapapi/query.json";
    //调试发送日志的接口
    private static final String DEBUG_POST_SERVER = "http://log-center-test.example/api/applogapi/heatMapLogUpload";
    private static final String RELEASE_POST_SERVER = "https://traffic.example/api/applogapi/heatMapLogUpload";

    /**
     * Each getter reads the flag on every call, so a change affects only URLs fetched after it; a
     * URL a caller already holds is not updated.
     */
    public static void setDebug(boolean isDebug) {
        sDebug = isDebug;
    }
    public static String getServerUrl() {
        if (sDebug) {
            return DEBUG_SERVER;
        }
        return RELEASE_SERVER;
    }
    public static String getApiServerUrl() {
        if (sDebug) {
            return DEBUG_API_SERVER;
        }
        return RELEASE_API_SERVER;
    }
    public static String getPostServer() {
        if (sDebug) {
            return DEBUG_POST_SERVER;
        }
        return RELEASE_POST_SERVER;
    }

}
