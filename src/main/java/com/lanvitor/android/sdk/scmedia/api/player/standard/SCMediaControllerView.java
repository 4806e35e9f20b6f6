package com.lanvitor.android.sdk.scmedia.api.player.standard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvitor.android.sdk.scmedia.api.R;
import com.lanvitor.android.sdk.scmedia.api.player.standard.dialog.SCMediaControllerDialogPool;
import com.lanvitor.android.sdk.scmedia.api.player.widget.SCMediaVideoView;

import java.util.Locale;

/**
 * Play and pause, the time line, full screen, and the buffering and replay covers over a video.
 */
public class SCMediaControllerView extends FrameLayout {

    public interface onScreenListener {
        void onScreenChange(boolean isFullScreen);
    }

    private final ImageView playButton;
    private final SeekBar seekBar;
    private final TextView timeNow;
    private final TextView timeTotal;
    private final SCMediaControllerDialogPool dialogPool;
    /**
     * Bound to the main looper, so the progress updates touch views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SCMediaVideoView videoView;
    private onScreenListener screenListener;
    private boolean fullScreen;
    /**
     * Mirrors the last onPlayStateChanged call, not the video view's own state.
     */
    private boolean playing;

    /**
     * Refreshes every 500 ms while playing, and stops reposting itself once playing is false.
     */
    private final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            showProgress();
            if (playing) {
                handler.postDelayed(this, 500);
            }
        }
    };

    public SCMediaControllerView(Context context) {
        super(context);
        View root = LayoutInflater.from(context).inflate(R.layout.scmedia_media_controller, this, true);
        playButton = root.findViewById(R.id.scmedia_play);
        seekBar = root.findViewById(R.id.scmedia_seek);
        timeNow = root.findViewById(R.id.scmedia_time_now);
        timeTotal = root.findViewById(R.id.scmedia_time_total);
        dialogPool = new SCMediaControllerDialogPool((ViewGroup) root.findViewById(R.id.scmedia_cover),
                (ViewGroup) root.findViewById(R.id.scmedia_dialog_container), context);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView == null) {
                    return;
                }
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
            }
        });
        root.findViewById(R.id.scmedia_fullscreen).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flips the flag and tells the listener; this view changes no layout itself.
                fullScreen = !fullScreen;
                if (screenListener != null) {
                    screenListener.onScreenChange(fullScreen);
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser skips the changes made by showProgress, so refreshing the bar never
                // triggers a seek.
                if (fromUser && videoView != null) {
                    // Progress is per mille of the duration, as in showProgress. For example, 250
                    // on 60000 ms seeks to 15000 ms.
                    videoView.seekTo((int) (videoView.getDuration() * progress / 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    public void setVideoView(SCMediaVideoView videoView) {
        this.videoView = videoView;
    }

    public void setOnScreenChangedListener(onScreenListener listener) {
        this.screenListener = listener;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void onPlayStateChanged(boolean playing) {
        this.playing = playing;
        playButton.setImageResource(playing ? R.drawable.scmedia_pause : R.drawable.scmedia_play);
        playButton.setSelected(playing);
        // Removing first means repeated calls never run two update loops at once.
        handler.removeCallbacks(progressUpdate);
        if (playing) {
            // Resuming play hides the replay cover left by onCompletion.
            dialogPool.dismissReplayDialog();
            handler.post(progressUpdate);
        } else {
            // When paused, one last refresh shows where playback stopped.
            showProgress();
        }
    }

    public void onBuffering(boolean buffering) {
        if (buffering) {
            dialogPool.showBufferDialog();
        } else {
            dialogPool.dismissBufferDialog();
        }
    }

    public void onCompletion() {
        // Stops the update loop before the replay cover appears.
        onPlayStateChanged(false);
        dialogPool.showReplayDialog(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPool.dismissReplayDialog();
                if (videoView != null) {
                    // Seeks to 0 before starting, so replay begins at the start.
                    videoView.seekTo(0);
                    videoView.start();
                }
            }
        });
    }

    public void onError(int what, int extra) {
        // An error stops updates and hides the buffering cover, but shows no replay cover.
        onPlayStateChanged(false);
        dialogPool.dismissBufferDialog();
    }

    private void showProgress() {
        if (videoView == null) {
            return;
        }
        long duration = videoView.getDuration();
        long position = videoView.getCurrentPosition();
        // An unknown or zero duration shows 0 instead of dividing by zero. The multiplication is
        // in long, so 15000 of 60000 gives 250.
        seekBar.setProgress(duration <= 0 ? 0 : (int) (position * 1000 / duration));
        timeNow.setText(format(position));
        timeTotal.setText(format(duration));
    }

    private static String format(long millis) {
        // Seconds are truncated, and minutes do not wrap at 60, so 3725000 ms shows "62:05".
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the update loop so it does not keep running after the view is detached.
        handler.removeCallbacks(progressUpdate);
    }
}
