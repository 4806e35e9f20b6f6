/*
 * Submits event-tracking records. The constructor prepares a Gson instance and resolves the
 * event_add_record URL through CommonUtils, and submitBurryTask serialises the event map to JSON
 * and starts a NetworkTask with it and that URL.
 */
package com.lanvitor.android.androiddemo.service;

import com.google.gson.Gson;
import com.lanvitor.android.androiddemo.utils.CommonUtils;

import java.util.Map;

public class BurryService {

    private Gson gson;
    private String postUrl;

    public BurryService() {
        gson = new Gson();
        postUrl = CommonUtils.getRefUrl("event_add_record");
    }

    /**
     * 提交埋点
     */
    public void submitBurryTask(Map<String, Object> POINTData) {
        new NetworkTask(postUrl, gson.toJson(POINTData), 2).execute(postUrl);
    }
}
