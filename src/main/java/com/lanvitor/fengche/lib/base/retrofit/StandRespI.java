/*
 * A StandResponse whose code is an Integer, with a static parser. The parser returns null when the
 * HTTP call succeeded and the body reports success. Otherwise it returns NETWORK_ERROR with the
 * HTTP status and message, or SERVE_ERROR with the server's code and message.
 */
package com.lanvitor.fengche.lib.base.retrofit;

import retrofit2.Response;

public class StandRespI<T> extends StandResponse<Integer, T> {

    public static <T> ResponseError parseResponse(Response<StandRespI<T>> response) {
        if (!response.isSuccessful() || response.body() == null) {
            // http层错误
            return new ResponseError.Builder().setErrorCode(ResponseError.NETWORK_ERROR)
                    .setHttpErrorCode(response.code())
                    .setHttpErrorMsg(response.message())
                    .build();
        }

        StandRespI<T> result = response.body();
        if (result.isSuccess()) {
            return null;
        }

        // 应用层错误
        return new ResponseError.Builder().setErrorCode(ResponseError.SERVE_ERROR)
                .setServeErrorCode(result.getCode())
                .setServeErrorMsg(result.getMessage())
                .build();
    }
}
