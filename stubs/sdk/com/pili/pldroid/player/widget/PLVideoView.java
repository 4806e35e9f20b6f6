// Stand-in for the Qiniu PLDroidPlayer SDK's PLVideoView (not served). The native player is not
// here: the view keeps the state a player would have (source, playing, position), and shows a
// SurfaceView where the video would be drawn.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;

public class PLVideoView extends FrameLayout {
    private final SurfaceView mSurfaceView;
    private AVOptions mOptions;
    private String mPath;
    private boolean mLooping;
    private boolean mPlaying;
    private int mAspectRatio;
    private long mPosition;
    private long mStartedAt;

    public PLVideoView(Context context) {
        this(context, null);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PLVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView);
    }

    public PLVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs, defStyleAttr);
    }

    public void setAVOptions(AVOptions options) {
        mOptions = options;
    }

    public AVOptions getAVOptions() {
        return mOptions;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    public void setVideoPath(String path) {
        mPath = path;
        mPosition = 0;
    }

    public String getVideoPath() {
        return mPath;
    }

    public void setDisplayAspectRatio(int ratio) {
        mAspectRatio = ratio;
    }

    public int getDisplayAspectRatio() {
        return mAspectRatio;
    }

    /** Plays when a source is set. */
    public void start() {
        if (mPath != null && !mPlaying) {
            mPlaying = true;
            mStartedAt = SystemClock.uptimeMillis();
        }
    }

    public void pause() {
        if (mPlaying) {
            mPosition = getCurrentPosition();
            mPlaying = false;
        }
    }

    public void stopPlayback() {
        mPlaying = false;
        mPosition = 0;
        mPath = null;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * Here the position is uptime elapsed since start, with no end at the video's length, unlike
     * PLDroidPlayer, which reports the position of the playing media.
     */
    public long getCurrentPosition() {
        return mPlaying ? mPosition + SystemClock.uptimeMillis() - mStartedAt : mPosition;
    }
}
