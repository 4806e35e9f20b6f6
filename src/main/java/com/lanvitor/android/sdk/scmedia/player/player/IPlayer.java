package com.lanvitor.android.sdk.scmedia.player.player;

import android.view.Surface;

import java.io.IOException;

/**
 * A media player engine as SCPlayerManager drives it.
 */
public interface IPlayer {
    void setDataSource(String path) throws IOException;

    void setAudioStreamType(int streamType);

    void setScreenOnWhilePlaying(boolean screenOn);

    void setSurface(Surface surface);

    /**
     * Asynchronous: OnPreparedListener fires when the player is ready.
     */
    void prepareAsync();

    void start();

    void pause();

    void stop();

    void reset();

    void release();

    void seekTo(long msec);

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    int getVideoWidth();

    int getVideoHeight();

    /**
     * Sample aspect ratio as numerator over denominator; 1/1 means square pixels.
     */
    int getVideoSarNum();

    int getVideoSarDen();

    void setVolume(float leftVolume, float rightVolume);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    interface OnPreparedListener {
        void onPrepared(IPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IPlayer mp);
    }

    interface OnErrorListener {
        /**
         * Returns true when the error was handled; what and extra are the engine's codes.
         */
        boolean onError(IPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IPlayer mp, int what, int extra);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        /**
         * The display width is width * sarNum / sarDen: 640 at 4/3 shows about 853 wide.
         */
        void onVideoSizeChanged(IPlayer mp, int width, int height, int sarNum, int sarDen);
    }
}
