package com.lanvitor.fengche.lib.base.retrofit;

/**
 * Standard envelope with a String code, as read by StandCallback.
 */
public class StandResp<T> extends StandResponse<String, T> {
}
