/*
 * Turns the servers' JSON replies into one object. fromJson derives status and success from
 * whichever result field is present, then collects count, message and the raw data. Callers later
 * attach a parsed model with setModel. A null JSON yields a failed Response with a network-error
 * message.
 */
package com.lanvitor.android.sdk.wallet.api;

import com.lanvitor.android.sdk.wallet.utils.JsonHelper;

import org.json.JSONObject;

/**
 * 车牛支付接口返回体
 */
public class Response<T> {

    /**
     * 返回状态码的key, 返回状态码的错误描述
     */
    public static final String KEY_STATUS = "status", KEY_MESSAGE = "message";
    /**
     * 结果码字段
     */
    public static final String KEY_RESULT_ID = "resultId";
    /**
     * 数量与数据字段
     */
    public static final String KEY_COUNT = "count", KEY_DATA = "data";

    private static final String TAG = "Response";
    /**
     * 状态码：resultId 为 0，或 status 为 200、0 时成功
     */
    private int status = -1;

    /**
     * Stays -1 when the reply has no count field.
     */
    private int count = -1;
    /**
     * 错误讯息
     */
    private String message;
    /**
     * 是否成功
     */
    private boolean success;
    /**
     * 返回数据
     */
    private Object data;
    /**
     * fromJson never fills this; it stays 0 until setTotalNum is called.
     */
    private int totalNum;

    /**
     * 获取映射的model
     */
    private Object model;

    public static Response fromJson(JSONObject json) {
        Response response = new Response();
        if (json != null) {
            // isNull is true for a missing key or a JSON null, so a present-but-null resultId
            // falls through to status.
            if (!json.isNull(KEY_RESULT_ID)) {

                // Only 0 succeeds: {"resultId":0} succeeds, {"resultId":3} fails with status 3,
                // and a non-numeric value gives -1 and failure.
                response.status = json.optInt(KEY_RESULT_ID, -1);
                if (response.status == 0) {
                    response.success = true;
                } else {
                    response.success = false;
                }

            } else if (!json.isNull(KEY_STATUS)) {
                response.status = json.optInt(KEY_STATUS, -1);
                // Both 200 and 0 count as success here, e.g. {"status":200}.
                if (response.status == 200 || response.status == 0) {
                    response.success = true;
                } else {
                    response.success = false;
                }
            } else {
                // With neither field present, status comes from code and success from a boolean
                // success field, so {"code":500,"success":true} still succeeds.
                response.status = json.optInt("code", -1);
                response.success = json.optBoolean("success");
            }

            if (!json.isNull(KEY_COUNT)) {
                response.count = json.optInt(KEY_COUNT, 0);
            }

            // message, msg and error are read in that order, each call passing the previous result
            // as its fallback.
            response.message = JsonHelper.optString(json, KEY_MESSAGE, "");
            response.message = JsonHelper.optString(json, "msg", response.message);
            response.message = JsonHelper.optString(json, "error", response.message);

            // Keeps whatever JSON value is there, such as an object, an array, a primitive or
            // null; callers cast it themselves.
            response.data = json.opt(KEY_DATA);

        } else {
            // Reached only for a null JSON; status stays -1 and success false.
            response.message = "网络异常";
        }
        return response;
    }


    //region getter & setter

    public boolean hasMessage() {
        // Treats null and empty alike as no message.
        return message != null && message.length() > 0;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @SuppressWarnings("unchecked")
    public T getModel() {
        // Unchecked: a wrong type argument surfaces as a ClassCastException where the caller uses
        // the result.
        return (T) model;
    }

    public void setModel(Object model) {
        this.model = model;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    //endregion

    @Override
    public String toString() {
        String result;
        result = "status: " + status +
                " count: " + count +
                " message: " + message +
                " success: " + success;
        if (data != null)
            result += " data: " + data.toString();
        else
            result += " data: " + data;

        if (model != null)
            result += " model: " + model.toString();
        else
            result += " model: " + model;
        return result;
    }
}
