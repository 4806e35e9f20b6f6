package com.lanvitor.android.router.core;

import android.content.Context;

/**
 * A parsed route, ready to run against a context. With a callback, the target's result arrives
 * through Router.invokeCallback.
 */
public interface Callable<T> {
    /**
     * Runs without a callback; any result the target hands to Router.invokeCallback is dropped.
     */
    T call(Context context);

    T call(Context context, Callback callback);
}
