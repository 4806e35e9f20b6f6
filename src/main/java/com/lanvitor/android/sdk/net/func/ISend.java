package com.lanvitor.android.sdk.net.func;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One upload that {@link com.lanvitor.android.sdk.net.NetWorkUtil#sendEventData} sends: it makes
 * the request from its source and handles the answer.
 */
public interface ISend<T> {
    /**
     * The source is what makeRequest builds its request from.
     */
    ISend<T> setRequestSource(T source);

    T getRequestSource();

    ISend<T> cleanMyself();

    /**
     * @return the request, or null when there is nothing to send
     */
    Request makeRequest();

    /**
     * One of onResponse and onFailure ends each request that was sent.
     */
    void onResponse(Call call, Response response);

    void onFailure(Call call, Throwable e);

    /**
     * How many times a timed-out request is sent again.
     */
    int needRetryTimes();
}
