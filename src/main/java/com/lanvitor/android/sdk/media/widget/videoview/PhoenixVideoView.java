package com.lanvitor.android.sdk.media.widget.videoview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.lanvitor.android.sdk.media.SCPicker;
import com.lanvitor.android.sdk.media.core.listener.ImageLoader;

/**
 * Plays one video of the browser: the cover shows until a tap starts it, a tap pauses it again.
 */
public class PhoenixVideoView extends FrameLayout {
    private final VideoView videoView;
    private final ImageView coverView;
    private Activity activity;

    public PhoenixVideoView(Context context) {
        this(context, null);
    }

    public PhoenixVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        // The cover is added after the video, so it sits above it.
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing does not bring the cover back.
                if (videoView.isPlaying()) {
                    onPause();
                } else {
                    coverView.setVisibility(GONE);
                    videoView.start();
                }
            }
        });
    }

    /**
     * When registered, the activity is the context for cover loading; otherwise the view's own
     * context is used.
     */
    public void register(Activity activity) {
        this.activity = activity;
    }

    public void setVideoPath(String path, String coverPath) {
        videoView.setVideoPath(path);
        ImageLoader loader = SCPicker.with().getImageLoader();
        // With no loader or cover path, the cover stays empty until a tap hides it.
        if (loader != null && !TextUtils.isEmpty(coverPath)) {
            loader.loadImage(activity != null ? activity : getContext(), coverView, coverPath, 0, null);
        }
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /**
     * Does nothing when not playing. The cover stays hidden either way.
     */
    public void onPause() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }
}
