package com.lanvitor.fengche.fcnetwork.res;

import java.util.HashMap;
import java.util.Map;

/**
 * The base library's ResponseError, with the parameters of the errorHandler route.
 */
public class ResponseError extends com.lanvitor.fengche.lib.base.retrofit.ResponseError {

    public ResponseError(int errorCode, int httpErrorCode, String httpErrorMsg,
                         int serveErrorCode, String serveErrorMsg) {
        super(errorCode, httpErrorCode, httpErrorMsg, serveErrorCode, serveErrorMsg);
    }

    /**
     * The error's fields under their own names, for RouteIntent.createWithParams("errorHandler",
     * "open", ...).
     */
    public static Map<String, Object> makeRouterParam(ResponseError error) {
        // Keys match the field names; null messages are kept as null values, which HashMap allows.
        Map<String, Object> params = new HashMap<>();
        params.put("errorCode", error.errorCode);
        params.put("httpErrorCode", error.httpErrorCode);
        params.put("httpErrorMsg", error.httpErrorMsg);
        params.put("serveErrorCode", error.serveErrorCode);
        params.put("serveErrorMsg", error.serveErrorMsg);
        return params;
    }
}
