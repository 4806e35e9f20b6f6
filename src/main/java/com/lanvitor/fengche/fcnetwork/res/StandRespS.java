package com.lanvitor.fengche.fcnetwork.res;

import com.lanvitor.fengche.lib.base.retrofit.StandResponse;

import retrofit2.Response;

/**
 * Standard envelope with a String code, for services built on FCNetwork.
 */
public class StandRespS<T> extends StandResponse<String, T> {

    /**
     * Null on success; NETWORK_ERROR for an HTTP failure or empty body, SERVE_ERROR (code -1 when
     * not numeric) when the body reports a failure.
     */
    public static <T> ResponseError parseResponse(Response<StandRespS<T>> response) {
        // An HTTP failure and a success with no body both carry the HTTP code and message, with
        // serve code 0.
        if (!response.isSuccessful() || response.body() == null) {
            return new ResponseError(ResponseError.NETWORK_ERROR, response.code(), response.message(), 0, null);
        }
        StandRespS<T> result = response.body();
        if (result.isSuccess()) {
            return null;
        }
        int code;
        try {
            // A null or non-numeric code, e.g. "E01", makes parseInt throw and becomes -1.
            code = Integer.parseInt(result.getCode());
        } catch (Exception e) {
            code = -1;
        }
        return new ResponseError(ResponseError.SERVE_ERROR, 0, null, code, result.getMessage());
    }
}
