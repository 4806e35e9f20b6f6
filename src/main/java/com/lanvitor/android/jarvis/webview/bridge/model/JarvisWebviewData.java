/*
 * Carries a bridge call's input data together with up to two receivers for its result: a JS
 * callback fixed at construction and a settable result listener.
 */
package com.lanvitor.android.jarvis.webview.bridge.model;

import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;

/**
 * 传递给bridge方法的数据模型
 */

public class JarvisWebviewData<T, R> {
    private T data;
    private JsToNativeCallBack<R> listener;
    private OnResultListener<R> resultListener;

    public JarvisWebviewData(T data) {
        this.data = data;
    }

    public JarvisWebviewData(T data, JsToNativeCallBack<R> listener) {
        this.data = data;
        this.listener = listener;
    }

    public T getData() {
        return data;
    }

    /**
     * Sends the result to the JS callback first, then to the result listener; if neither is set,
     * the result is dropped.
     */
    public void setResult(R result) {
        if (listener != null) {
            listener.callBack(result);
        }
        if (resultListener != null) {
            resultListener.onResult(result);
        }
    }


    /**
     * Only one result listener is kept, and a later call replaces the earlier one.
     */
    public void setOnResultListener(OnResultListener<R> listener) {
        this.resultListener = listener;
    }

    public interface OnResultListener<R> {
        void onResult(R data);
    }
}
