package com.lanvitor.android.sdk.naughty.core;

/**
 * A result handed back once an operation of the bundle manager finishes.
 */
public interface LambdaCallback<T> {
    /**
     * Called with the operation's result, for example the version list of a bundle.
     */
    void onCallback(T value);
}
