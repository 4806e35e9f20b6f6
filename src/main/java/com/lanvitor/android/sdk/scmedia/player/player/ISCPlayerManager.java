package com.lanvitor.android.sdk.scmedia.player.player;

import android.view.Surface;

/**
 * A player with its state machine, as SCMediaPlayer uses it.
 */
public interface ISCPlayerManager {
    void setup(String url, String realUrl);

    String getPlayUrl();

    void start();

    void pause();

    void stop();

    void prepareAsync();

    void release();

    void reset();

    void setPlayerCallback(ISCPlayerCallback callback);

    void setSurface(Surface surface);

    void setUsingMediaCodec(boolean usingMediaCodec);

    void setUsingOpenSLES(boolean usingOpenSLES);

    void setStartAfterPrepared(boolean startAfterPrepared);

    int getVideoWidth();

    int getVideoHeight();

    int getVideoSarNum();

    int getVideoSarDen();

    boolean isPlaying();

    void seekTo(long msec);

    long getCurrentPosition();

    long getDuration();

    boolean isInPlaybackState();

    void setVolume(float leftVolume, float rightVolume);
}
