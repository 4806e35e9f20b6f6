package com.lanvitor.android.sdk.config.service;

/**
 * The config centre's envelope: {"code", "message", "data"}.
 */
public class BaseResponse<T> {
    /**
     * Only data is read. The envelope's code and message are not mapped.
     */
    private T data;

    public T getData() {
        return data;
    }
}
