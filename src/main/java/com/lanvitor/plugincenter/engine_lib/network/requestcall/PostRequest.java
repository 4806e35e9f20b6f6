package com.lanvitor.plugincenter.engine_lib.network.requestcall;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A POST request: a JSON body when jsonStr is given, else the params as a form.
 */
public class PostRequest extends BaseRequest {

    private String jsonStr;

    public PostRequest jsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
        return this;
    }

    @Override
    protected Request.Builder request() {
        RequestBody body;
        // jsonStr wins: params are then not sent at all, neither in the body nor in the query.
        if (jsonStr != null) {
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> each : params.entrySet()) {
                form.add(each.getKey(), each.getValue());
            }
            body = form.build();
        }
        return new Request.Builder().url(url).post(body);
    }
}
