package com.lanvitor.android.jarvis.rn.bundle.manager.callback;

/**
 * Keeps the callbacks of one kind and tells them what happened.
 */
public interface CallbackManagerInterface<T> {
    void registerCallback(T callback);

    void unregisterCallback(T callback);

    /**
     * Drops every registered callback, so none hears later events.
     */
    void clearCallbacks();
}
