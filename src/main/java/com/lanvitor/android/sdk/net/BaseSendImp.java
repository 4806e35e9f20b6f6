/*
 * Base for request senders. It holds the request source object, logs each failure with the request
 * URL, and reports a fixed retry count.
 */
package com.lanvitor.android.sdk.net;

import android.util.Log;

import com.lanvitor.android.sdk.net.func.ISend;

import okhttp3.Call;

public abstract class BaseSendImp<T> implements ISend<T> {
    private final int RETRY_TIME = 1;
    private T mSource;

    @Override public ISend<T> setRequestSource(T source) {
        mSource = source;
        return this;
    }

    @Override public T getRequestSource() {
        return mSource;
    }

    @Override public ISend<T> cleanMyself() {
        mSource=null;
        return this;
    }

    @Override public void onFailure(Call call, Throwable e) {
        Log.w("NetLib", "Request failure " + call.request().url().toString());
        e.printStackTrace();
    }

    /**
     * NetWorkUtil retries a timed-out call while its timeout count is at most this value, so 1
     * allows exactly one retry.
     */
    @Override public int needRetryTimes() {
        return RETRY_TIME;
    }
}
