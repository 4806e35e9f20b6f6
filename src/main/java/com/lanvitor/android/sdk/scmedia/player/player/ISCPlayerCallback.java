package com.lanvitor.android.sdk.scmedia.player.player;

/**
 * What SCPlayerManager reports of its player.
 */
public interface ISCPlayerCallback {
    boolean onError(int what, int extra);

    void onCompletion();

    void onBegan();

    void onStart();

    void onPause();

    void onBufferStart();

    void onBufferEnd();

    void onPrepare();

    void onPrepared();

    void onSeek();

    void onSeekComplete();

    void onVideoSizeChanged(int width, int height, int sarNum, int sarDen);

    boolean onInfo(int what, int extra);
}
