package com.lanvitor.android.sdk.scmedia.api.player.listener;

import com.lanvitor.android.sdk.scmedia.api.player.SCMediaPlayer;

/**
 * Every state change of the player, beside began, completion and error.
 */
public interface SCMediaExtendStatusCallback extends SCMediaStatusCallback {
    /**
     * Implementers also receive onBegan, onCompletion and onError from SCMediaStatusCallback.
     */
    void onStart(SCMediaPlayer player);

    void onPause(SCMediaPlayer player);

    void onPrepare(SCMediaPlayer player);

    void onPrepared(SCMediaPlayer player);

    /**
     * onSeek comes at the request; onSeekComplete comes when the seek is done.
     */
    void onSeek(SCMediaPlayer player);

    void onSeekComplete(SCMediaPlayer player);
}
