package com.fenvetix.cashier.net;

import org.json.JSONObject;

/**
 * A cashier server answer: {"code": "0000", "message": "...", "payload": ...}. "0000" is
 * success; the payload is a JSON object, array or plain value.
 */
public class ApiResult {
    public static final String SUCCESS = "0000";

    public String code = "";
    public String message = "";
    public Object payload;

    public static ApiResult fromJson(JSONObject json) {
        ApiResult result = new ApiResult();
        // A missing code becomes "", which resolveStatus counts as failure.
        result.code = json.optString("code", "");
        result.message = json.optString("message", "");
        // A JSON null payload becomes Java null instead of JSONObject.NULL, so callers need only a
        // null check.
        result.payload = json.isNull("payload") ? null : json.opt("payload");
        return result;
    }

    /**
     * The outcome as the result screens count it: 1 success, 0 unknown (the server could not
     * say whether the transaction went through: "1030", "00PX"), -1 failure.
     */
    public int resolveStatus() {
        if (SUCCESS.equals(code)) {
            return 1;
        }
        // Exact, case-sensitive matches; any other code counts as failure.
        if ("1030".equals(code) || "00PX".equals(code)) {
            return 0;
        }
        return -1;
    }

    @Override
    public String toString() {
        return "ApiResult{code='" + code + "', message='" + message + "', payload=" + payload + '}';
    }
}
