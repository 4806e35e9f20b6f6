/*
 * Forwards each callback to the wrapped LambdaCallback on the main thread by posting it to a
 * Handler bound to the main Looper. onCallback therefore returns at once and may be called from
 * any thread.
 */
package com.lanvitor.android.jarvis.rn.bundle.manager;

import android.os.Handler;
import android.os.Looper;

public class LambdaMainCallbackWrapper<T> implements LambdaCallback<T> {
    private LambdaCallback<T> lambdaCallback;
    private Handler handler;

    public LambdaMainCallbackWrapper(LambdaCallback<T> lambdaCallback) {
        this.lambdaCallback = lambdaCallback;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCallback(final T model) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                lambdaCallback.onCallback(model);
            }
        });
    }
}
