package com.lanvitor.plugincenter.engine_lib.adapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanvitor.plugincenter.engine_lib.network.exception.HttpRequestException;

/**
 * The message centre (staff look-up and work notices): {"success": true|false, "msg": "...", "data": ...}.
 */
public class NoticeRequestAdapter extends RequestAdapter {

    public NoticeRequestAdapter() {
        super("msgcenter.example");
    }

    @Override
    protected JsonElement data(JsonObject answer) {
        // success read as text must equal "true"; a missing field counts as failure, with msg as
        // the message.
        if (!"true".equals(text(answer, "success"))) {
            throw new HttpRequestException(text(answer, "msg"));
        }
        return answer.get("data");
    }
}
