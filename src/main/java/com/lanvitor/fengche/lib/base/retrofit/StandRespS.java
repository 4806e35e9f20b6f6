/*
 * A StandResponse whose code is a String. Its static parser works like StandRespI's, except that
 * the server code is first parsed to an int.
 */
package com.lanvitor.fengche.lib.base.retrofit;

import retrofit2.Response;

public class StandRespS<T> extends StandResponse<String, T> {

    public static <T> ResponseError parseResponse(Response<StandRespS<T>> response) {
        if (!response.isSuccessful() || response.body() == null) {
            return new ResponseError.Builder().setErrorCode(ResponseError.NETWORK_ERROR)
                    .setHttpErrorCode(response.code())
                    .setHttpErrorMsg(response.message())
                    .build();
        }

        StandRespS<T> result = response.body();
        if (result.isSuccess()) {
            return null;
        }

        // 应用层错误
        int code = -1;
        try {
            // A null or non-numeric code falls back to -1; for example, "E100" gives -1.
            code = Integer.parseInt(result.getCode());
        } catch (Exception e) {
            code = -1;
        }

        return new ResponseError.Builder().setErrorCode(ResponseError.SERVE_ERROR)
                .setServeErrorCode(code)
                .setServeErrorMsg(result.getMessage())
                .build();
    }
}
