package com.lanvitor.android.sdk.scmedia.api.player.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.lanvitor.android.sdk.scmedia.api.player.SCMediaPlayer;
import com.lanvitor.android.sdk.scmedia.api.player.listener.SCMediaBufferCallback;
import com.lanvitor.android.sdk.scmedia.api.player.listener.SCMediaExtendStatusCallback;
import com.lanvitor.android.sdk.scmedia.api.player.listener.SCMediaVideoSizeChangedCallback;
import com.lanvitor.android.sdk.scmedia.api.player.standard.SCMediaControllerView;

/**
 * Plays a video with SCMediaPlayer on a TextureView, fitted to the view (aspect ratio 0) or filling
 * it (1), and keeps its controller told of the player's state.
 */
public class SCMediaVideoView extends FrameLayout {
    public static final int ASPECT_FIT = 0;
    public static final int ASPECT_FILL = 1;

    private final TextureView textureView;
    private SCMediaPlayer player;
    private SCMediaControllerView controller;
    private Surface surface;
    private int aspectRatio = ASPECT_FIT;
    private int videoWidth;
    private int videoHeight;

    public SCMediaVideoView(Context context) {
        this(context, null);
    }

    public SCMediaVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SCMediaVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                // The surface is kept because the texture may become available before or after
                // setVideoURI builds a player.
                surface = new Surface(texture);
                if (player != null) {
                    player.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                // Returning true tells TextureView to release the SurfaceTexture itself.
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    /**
     * controller must not be null. It is linked to this view at once.
     */
    public void setMediaController(SCMediaControllerView controller) {
        this.controller = controller;
        controller.setVideoView(this);
    }

    /**
     * Plays uri from the start, through the video cache for web addresses.
     */
    public void setVideoURI(Uri uri) {
        // Any earlier player is released and dropped before the new one is built.
        release();
        player = new SCMediaPlayer();
        player.setNeedCache(true);
        // Every callback checks controller, because setMediaController may come after setVideoURI
        // or not at all.
        player.setStatusCallback(new SCMediaExtendStatusCallback() {
            @Override
            public void onBegan(SCMediaPlayer p) {
                if (controller != null) {
                    controller.onPlayStateChanged(true);
                }
            }

            @Override
            public void onCompletion(SCMediaPlayer p) {
                if (controller != null) {
                    controller.onCompletion();
                }
            }

            @Override
            public boolean onError(SCMediaPlayer p, int what, int extra) {
                if (controller != null) {
                    controller.onError(what, extra);
                }
                return true;
            }

            @Override
            public void onStart(SCMediaPlayer p) {
                if (controller != null) {
                    controller.onPlayStateChanged(true);
                }
            }

            @Override
            public void onPause(SCMediaPlayer p) {
                if (controller != null) {
                    controller.onPlayStateChanged(false);
                }
            }

            // For the controller, preparing counts as buffering, so its indicator shows from
            // onPrepare until onPrepared.
            @Override
            public void onPrepare(SCMediaPlayer p) {
                if (controller != null) {
                    controller.onBuffering(true);
                }
            }

            @Override
            public void onPrepared(SCMediaPlayer p) {
                if (controller != null) {
                    controller.onBuffering(false);
                }
            }

            @Override
            public void onSeek(SCMediaPlayer p) {
            }

            @Override
            public void onSeekComplete(SCMediaPlayer p) {
            }
        });
        player.setBufferCallback(new SCMediaBufferCallback() {
            @Override
            public void onBufferStart(SCMediaPlayer p) {
                if (controller != null) {
                    controller.onBuffering(true);
                }
            }

            @Override
            public void onBufferEnd(SCMediaPlayer p) {
                if (controller != null) {
                    controller.onBuffering(false);
                }
            }

            @Override
            public void onBufferingUpdate(SCMediaPlayer p, int percent) {
            }
        });
        player.setVideoSizeChangedCallback(new SCMediaVideoSizeChangedCallback() {
            @Override
            public void onVideoSizeChanged(SCMediaPlayer p, int width, int height, int sarNum, int sarDen) {
                // Fitting uses the pixel size alone; sarNum and sarDen are not kept.
                videoWidth = width;
                videoHeight = height;
                // This runs onMeasure again, so the texture is refitted to the new size.
                requestLayout();
            }
        });
        // If the texture is not ready yet, onSurfaceTextureAvailable hands the surface over later.
        if (surface != null) {
            player.setSurface(surface);
        }
        player.setDataSource(uri.toString());
        player.start();
        player.prepareAsync();
    }

    public void changeAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    /**
     * For ASPECT_FIT with a known video size, the texture shrinks to the video's ratio inside the
     * measured box. For ASPECT_FILL, or before the first size arrives, the texture keeps the full
     * box that super measured.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio != ASPECT_FIT || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Ratios are compared by cross-multiplying, with no division. For example, a 1080x1920 box
        // with 1920x1080 video gives 1080*1080 < 1920*1920, so height = 1080*1080/1920 = 607.
        if (width * videoHeight > height * videoWidth) {
            width = height * videoWidth / videoHeight;
        } else {
            height = width * videoHeight / videoWidth;
        }
        // Only the child is measured again. This view keeps its own size, and the CENTER gravity
        // in the texture's LayoutParams centres the smaller texture.
        textureView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public SCMediaPlayer getPlayer() {
        return player;
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Outside a playback state, queries give false or 0 and seeks are dropped.
     */
    public boolean isPlaying() {
        return player != null && player.isInPlaybackState() && player.isPlaying();
    }

    public void seekTo(int msec) {
        if (player != null && player.isInPlaybackState()) {
            player.seekTo(msec);
        }
    }

    public long getDuration() {
        return player != null && player.isInPlaybackState() ? player.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return player != null && player.isInPlaybackState() ? player.getCurrentPosition() : 0;
    }

    /**
     * A second call does nothing. The controller is not told of the release.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
