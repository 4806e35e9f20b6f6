package com.lanvitor.takephoto.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * A video in a picture list; one plays at a time, and leaving the screen stops it.
 */
public class VideoPlayer extends FrameLayout {
    /**
     * The one player playing now, across all screens. It is cleared by releaseAllVideos.
     */
    private static VideoPlayer sPlaying;

    protected String mUrl;
    /**
     * Where playback starts, in milliseconds.
     */
    public int seekToInAdvance;
    private VideoView mVideoView;

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUp(String url, int screen, Object... title) {
        mUrl = url;
    }

    public void startVideo() {
        // Stops whatever plays, this player included, before a fresh VideoView is made, so at most
        // one plays.
        releaseAllVideos();
        mVideoView = new VideoView(getContext());
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mVideoView.setVideoPath(mUrl);
        // Seeks before start, so playback begins at seekToInAdvance.
        mVideoView.seekTo(seekToInAdvance);
        mVideoView.start();
        sPlaying = this;
    }

    /**
     * Call this when leaving the screen. It stops the playing video, removes its view, and forgets
     * the player even when it had no view.
     */
    public static void releaseAllVideos() {
        if (sPlaying != null && sPlaying.mVideoView != null) {
            sPlaying.mVideoView.stopPlayback();
            sPlaying.removeView(sPlaying.mVideoView);
            sPlaying.mVideoView = null;
        }
        sPlaying = null;
    }
}
