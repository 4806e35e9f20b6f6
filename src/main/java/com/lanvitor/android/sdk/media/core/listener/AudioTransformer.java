package com.lanvitor.android.sdk.media.core.listener;

/**
 * The speech-to-text service: its base address and the user token it is called with.
 */
public interface AudioTransformer {
    String getHost();

    /**
     * May return null, as SCAudioRecorder's does when no account is logged in.
     */
    String getUserToken();
}
