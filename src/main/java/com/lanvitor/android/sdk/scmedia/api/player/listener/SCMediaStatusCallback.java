package com.lanvitor.android.sdk.scmedia.api.player.listener;

import com.lanvitor.android.sdk.scmedia.api.player.SCMediaPlayer;

/**
 * Playback began, ended, or failed (return true when the error is handled).
 */
public interface SCMediaStatusCallback {
    void onBegan(SCMediaPlayer player);

    void onCompletion(SCMediaPlayer player);

    /**
     * what and extra are passed as the player reports them.
     */
    boolean onError(SCMediaPlayer player, int what, int extra);
}
