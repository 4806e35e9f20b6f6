package com.lanvitor.android.sdk.scmedia.cache.proxy;

/**
 * Checked failure of the video cache proxy, with or without a cause.
 */
public class ProxyCacheException extends Exception {
    public ProxyCacheException(String message) {
        super(message);
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
