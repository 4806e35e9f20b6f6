package com.lanvitor.android.sdk.net.func;

/**
 * Hands out senders for sources and takes finished ones back for reuse.
 */
public interface ISendFactory<T> {
    ISend<T> obtain(T source);

    /**
     * A sender must not be used after it is handed back here.
     */
    void recycle(ISend<T> send);
}
