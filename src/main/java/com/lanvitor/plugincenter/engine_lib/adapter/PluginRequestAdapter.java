package com.lanvitor.plugincenter.engine_lib.adapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanvitor.plugincenter.engine_lib.network.exception.HttpRequestException;

/**
 * The plugin server: {"code": 0, "msg": "...", "data": ...}, code 0 is success.
 */
public class PluginRequestAdapter extends RequestAdapter {

    public PluginRequestAdapter() {
        super("plugin-host.example");
    }

    @Override
    protected JsonElement data(JsonObject answer) {
        // code compared as text: 0 reads as "0", while a missing code or 0.0 fails.
        if (!"0".equals(text(answer, "code"))) {
            throw new HttpRequestException(text(answer, "msg"));
        }
        return answer.get("data");
    }
}
