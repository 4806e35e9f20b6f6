package com.lanvitor.android.sdk.scmedia.api.player.listener;

import com.lanvitor.android.sdk.scmedia.api.player.SCMediaPlayer;

/**
 * Buffering stalls and how much is buffered, in percent.
 */
public interface SCMediaBufferCallback {
    void onBufferStart(SCMediaPlayer player);

    void onBufferEnd(SCMediaPlayer player);

    /**
     * Independent of the stall events; it can arrive between them or without them.
     */
    void onBufferingUpdate(SCMediaPlayer player, int percent);
}
