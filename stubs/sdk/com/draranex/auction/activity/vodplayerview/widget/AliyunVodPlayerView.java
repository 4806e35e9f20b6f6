// Stand-in for the Aliyun player demo's AliyunVodPlayerView (its player SDK is not served). The
// native player is not here: the view keeps the state a player would have (source, playing,
// volume, scaling, cache settings), and shows a SurfaceView where the video would be drawn.
package com.draranex.auction.activity.vodplayerview.widget;

import android.content.Context;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.aliyun.player.IPlayer;

public class AliyunVodPlayerView extends FrameLayout {
    public enum Theme {
        Blue, Green, Orange, Red
    }

    private String mUrl;
    private boolean mPlaying;
    private boolean mAutoPlay;
    private boolean mDestroyed;
    private int mVolume = 100;
    private Theme mTheme;
    private IPlayer.ScaleMode mScaleMode;
    private boolean mCacheEnabled;

    public AliyunVodPlayerView(Context context) {
        super(context);
        addView(new SurfaceView(context));
    }

    /**
     * Only the on/off flag is kept here. The directory, duration and size limits are ignored,
     * while the Aliyun view hands them to its player's cache.
     */
    public void setPlayingCache(boolean enable, String saveDir, int maxDuration, long maxSize) {
        mCacheEnabled = enable;
    }

    public void setTheme(Theme theme) {
        mTheme = theme;
    }

    public void setVideoScalingMode(IPlayer.ScaleMode scaleMode) {
        mScaleMode = scaleMode;
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    /** A new source; plays at once when auto play is on. */
    public void setUrl(String url) {
        mUrl = url;
        mPlaying = false;
        if (mAutoPlay) {
            start();
        }
    }

    public void start() {
        if (mUrl != null && !mDestroyed) {
            mPlaying = true;
        }
    }

    public void pause() {
        mPlaying = false;
    }

    public void setCurrentVolume(int volume) {
        mVolume = volume;
    }

    public void onDestroy() {
        mPlaying = false;
        mDestroyed = true;
        removeAllViews();
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public int getCurrentVolume() {
        return mVolume;
    }

    public IPlayer.ScaleMode getVideoScalingMode() {
        return mScaleMode;
    }
}
