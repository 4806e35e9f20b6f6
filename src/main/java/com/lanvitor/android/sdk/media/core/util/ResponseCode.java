package com.lanvitor.android.sdk.media.core.util;

/**
 * Result codes of the media routes.
 */
public final class ResponseCode {
    /**
     * There are only two codes: zero for success, minus one for any failure.
     */
    public static final int SUCCESS = 0;
    public static final int FAILURE = -1;

    private ResponseCode() {
    }
}
