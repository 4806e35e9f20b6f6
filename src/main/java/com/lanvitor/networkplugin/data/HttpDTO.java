/*
 * Mutable holder for one captured HTTP exchange: headers, bodies, url, method, timings, activity
 * name and any error.
 */
package com.lanvitor.networkplugin.data;

public class HttpDTO {
    public String requestHeader = "";
    public String requestBody = "";
    public String responseHeader = "";
    public String responseBody = "";
    public long responseTime;
    public long requestTime;
    public String url = "";
    public String method = "";
    public String activityName = "";
    public Throwable throwable;
}
