package com.lanvitor.fengche.lib.base.retrofit;

/**
 * The server's standard envelope: {"success": .., "code": .., "msg": .., "data": ..}, with the
 * code typed C (String or Integer) and the payload typed T.
 */
public class StandResponse<C, T> {

    private boolean success;
    private C code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public C getCode() {
        return code;
    }

    /**
     * Returns the "msg" field; the getter name differs from the JSON key, which must stay msg.
     */
    public String getMessage() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
