/*
 * Generic response envelope with a success flag, a status code, a message and a payload of type T.
 */
package com.lanvitor.android.sdk.heatmap.lib.model;

public class BaseModel<T> {
    public boolean success;
    public int code;
    public String msg;
    public T data;
}
