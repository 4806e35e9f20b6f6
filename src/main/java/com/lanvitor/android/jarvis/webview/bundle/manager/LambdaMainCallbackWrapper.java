/*
 * Wraps a callback so that each onCallback is posted through a Handler on the main looper,
 * delivering results produced on any thread to the wrapped callback on the main thread after the
 * current call returns.
 */
package com.lanvitor.android.jarvis.webview.bundle.manager;

import android.os.Handler;
import android.os.Looper;

public class LambdaMainCallbackWrapper<T> implements LambdaCallback<T> {

    private LambdaCallback<T> lambdaCallback;
    private Handler handler;

    public LambdaMainCallbackWrapper(LambdaCallback<T> lambdaCallback) {
        this.lambdaCallback = lambdaCallback;
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCallback(final T t) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                lambdaCallback.onCallback(t);
            }
        });
    }
}
