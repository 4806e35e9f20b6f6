package com.lanvitor.android.jarvis.rn.bundle.manager;

/**
 * A result handed back once an operation of the bundle manager finishes.
 */
public interface LambdaCallback<T> {
    /**
     * Receives the finished operation's result; each operation picks its own T.
     */
    void onCallback(T data);
}
