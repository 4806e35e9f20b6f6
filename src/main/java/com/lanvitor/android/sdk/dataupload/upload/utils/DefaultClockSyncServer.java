/*
 * Turns a clock-sync HTTP response into a time value: it throws on a non-200 code or a missing or
 * false success flag, and otherwise returns data.time parsed as a long.
 */
package com.lanvitor.android.sdk.dataupload.upload.utils;

import com.lanvitor.android.sdk.clocksync.HttpClockSyncServer;

import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * 校时server。
 */
public final class DefaultClockSyncServer extends HttpClockSyncServer {

    public DefaultClockSyncServer(String httpUrl, String httpMethod) {
        super(httpUrl, httpMethod);
    }

    @Override
    protected Long parseResponseBody(int responseCode, String string) throws Exception {
        if (responseCode != HttpURLConnection.HTTP_OK) {
            throw new IllegalArgumentException("http code is not 200");
        }

        JSONObject json = new JSONObject(string);
        // optString yields "" when success is absent, and Boolean.valueOf is true only for "true",
        // ignoring case.
        if (!Boolean.valueOf(json.optString("success"))) {
            throw new IllegalArgumentException("success is false or missing");
        }

        return Long.valueOf(json.getJSONObject("data").getString("time"));
    }
}
