/*
 * Carries a request payload and reports its result to up to two listeners: a typed
 * OnResultListener and a JockeyHandler completion listener that receives text.
 */
package com.lanvitor.android.webview;

import com.brirolio.JockeyHandler;
import com.lanvitor.android.webview.helper.utils.InternalUtil;

/**
 * @see {@link com.brirolio.JockeyHandler.OnCompletedListener}
 */
public class Tower<T, R> {
    private JockeyHandler.OnCompletedListener listener;
    private T data;

    private OnResultListener<R> resultListener;


    public Tower(T data) {
        this.data = data;
    }

    public Tower(T data, JockeyHandler.OnCompletedListener listener) {
        this.data = data;
        this.listener = listener;
    }


    public T getData() {
        return data;
    }


    public void setResult(R result) {
        if (resultListener != null) {
            resultListener.onResult(result);
        }

        if (listener == null) {
            return;
        }

        // The completion listener gets null for null and a String unchanged. Any other object is
        // serialized to JSON by the shared Gson, so a map with key "a" and value 1 arrives as
        // {"a":1}.
        if (result == null) {
            listener.onCompleted(null);
        } else if (result instanceof String) {
            listener.onCompleted((String) result);
        } else {
            listener.onCompleted(InternalUtil.getGson().toJson(result));
        }
    }

    public void setOnResultListener(OnResultListener<R> resultListener) {
        this.resultListener = resultListener;
    }


    public interface OnResultListener<R> {
        void onResult(R r);
    }

}
