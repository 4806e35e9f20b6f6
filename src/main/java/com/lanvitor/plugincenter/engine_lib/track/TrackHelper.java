/*
 * Reports analytics events by sending an asynchronous form POST to a fixed tracking endpoint, then
 * logs the server reply or the error. The public click entry point forwards to a private builder,
 * which adds platform, token, device serial and event type. When a data map is given, it also adds
 * that map encoded as JSON.
 */
package com.lanvitor.plugincenter.engine_lib.track;

import android.os.Build;
import android.util.Log;

import com.lanvitor.plugincenter.engine_lib.network.HttpRequest;
import com.lanvitor.plugincenter.engine_lib.network.callback.HttpCallback;
import com.lanvitor.plugincenter.engine_lib.network.requestcall.BaseRequest;
import com.lanvitor.plugincenter.engine_lib.network.requestcall.PostRequest;
import com.lanvitor.plugincenter.engine_lib.network.util.MapUtils;
import com.lanvitor.plugincenter.engine_lib.util.JSONHelper;

import java.util.HashMap;

public class TrackHelper {
    private static final String TAG = TrackHelper.class.getSimpleName();

    /**
     * Click events carry no extra data, so the data map is passed as null and no data field is
     * sent.
     */
    public static void onPluginClick(String eventType) {
        onEvent(eventType, null);
    }

    private static void onEvent(final String eventType, HashMap<String, String> dataMap) {
        // The device serial from Build.SERIAL serves as the user tag; the request is held as a
        // BaseRequest so the data field can be added conditionally below.
        BaseRequest postRequest = ((PostRequest) ((PostRequest)
                HttpRequest.post()
                        .url("http://log-center.example/api/trackApi/commonAdd.json"))
                .param("platform", "android"))
                .param("token", "YOUR_TRACK_TOKEN")
                .param("usertag", Build.SERIAL)
                .param("typeId", eventType);
        if (!MapUtils.isEmpty(dataMap)) {
            postRequest.param("data", JSONHelper.toJson(dataMap));
        }
        // The caller gets no result back; the outcome is visible only in the log output from these
        // callbacks.
        postRequest.build().enqueue(String.class, new HttpCallback<String>() {
            @Override
            public void onSucceed(String data) {
                Log.i(TAG, "onEvent Succeed eventType=" + eventType + " " + data);
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                Log.e(TAG, "onEvent failed errorCode=" + errorCode + " errorMsg=" + errorMsg);
            }
        });
    }
}
