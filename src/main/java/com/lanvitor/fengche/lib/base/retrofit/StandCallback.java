/*
 * Adapts a Retrofit callback for StandResp bodies into two outcomes: onSuccess with the unwrapped
 * data, or onFailed with a ResponseError. An HTTP failure, a missing body, a body that reports
 * failure and any transport failure all go to onFailed.
 */
package com.lanvitor.fengche.lib.base.retrofit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 最简单的回调
 * 自行判断是否成功
 */

public abstract class StandCallback<T> implements Callback<StandResp<T>> {
    @Override
    public void onResponse(Call<StandResp<T>> call, Response<StandResp<T>> response) {
        ResponseError error = parseResponse(response);
        if (error == null) {
            // parseResponse returns null only when the body is present, so getData never runs on a
            // null body here.
            onSuccess(response.body().getData());
        } else {
            onFailed(error);
        }
    }

    @Override
    public void onFailure(final Call<StandResp<T>> call, Throwable t) {
        // The throwable is dropped. Every transport failure, cancellation included, reports the
        // same network error with both codes at -1.
        onFailed(ResponseError.networkError());
    }


    // 处理服务器回调数据，并包装成 ResponseError
    private ResponseError parseResponse(Response<StandResp<T>> response) {

        if (!response.isSuccessful() || response.body() == null) {
            // http层错误
            return new ResponseError.Builder().setErrorCode(ResponseError.NETWORK_ERROR)
                    .setHttpErrorCode(response.code())
                    .setHttpErrorMsg(response.message())
                    .build();
        }

        StandResp<T> result = response.body();
        if (result.isSuccess()) {
            return null;
        }

        // 应用层错误
        int code = -1;
        try {
            // A null or non-numeric code such as "E100" becomes -1.
            code = Integer.parseInt(result.getCode());
        } catch (Exception e) {
            code = -1;
        }
        return new ResponseError.Builder().setErrorCode(ResponseError.SERVE_ERROR)
                .setServeErrorCode(code)
                .setServeErrorMsg(result.getMessage())
                .build();
    }

    /**
     * Lets outside code deliver a result or an error directly, with no response parsing.
     */
    public void callOnSuccess(final T result) {
        onSuccess(result);
    }

    public void callOnFailed(ResponseError error) {
        onFailed(error);
    }

    protected abstract void onSuccess(final T result);

    protected abstract void onFailed(ResponseError error);

}
