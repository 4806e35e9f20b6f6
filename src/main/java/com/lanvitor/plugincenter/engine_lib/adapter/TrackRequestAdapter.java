package com.lanvitor.plugincenter.engine_lib.adapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanvitor.plugincenter.engine_lib.network.exception.HttpRequestException;

/**
 * The log centre's track API: {"success": true|false, "message": "...", "data": ...}.
 */
public class TrackRequestAdapter extends RequestAdapter {

    public TrackRequestAdapter() {
        super("log-center.example");
    }

    @Override
    protected JsonElement data(JsonObject answer) {
        // This server names its error text message, not msg; a missing success counts as failure.
        if (!"true".equals(text(answer, "success"))) {
            throw new HttpRequestException(text(answer, "message"));
        }
        return answer.get("data");
    }
}
