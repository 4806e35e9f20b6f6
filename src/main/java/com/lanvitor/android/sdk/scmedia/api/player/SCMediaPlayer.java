/*
 * Wraps a player manager chosen by player type, passes each control call (source, prepare,
 * surface, start, pause, seek, stop, reset, release) straight to it, and turns the manager's
 * events into calls on whichever listeners are registered. The manager is built once, in the
 * constructor, from a fixed class name and is never replaced. Listener fields are read when each
 * event arrives, so setting or clearing a listener takes effect from the next event. With caching
 * on, HTTP sources are rewritten through SCMediaCache before they reach the manager.
 */
package com.lanvitor.android.sdk.scmedia.api.player;

import android.view.Surface;

import com.lanvitor.android.sdk.scmedia.api.player.cache.SCMediaCache;
import com.lanvitor.android.sdk.scmedia.api.player.listener.SCMediaBufferCallback;
import com.lanvitor.android.sdk.scmedia.api.player.listener.SCMediaExtendStatusCallback;
import com.lanvitor.android.sdk.scmedia.api.player.listener.SCMediaInfoCallback;
import com.lanvitor.android.sdk.scmedia.api.player.listener.SCMediaStatusCallback;
import com.lanvitor.android.sdk.scmedia.api.player.listener.SCMediaVideoSizeChangedCallback;
import com.lanvitor.android.sdk.scmedia.core.SCMediaType;
import com.lanvitor.android.sdk.scmedia.core.util.SCClassCreator;
import com.lanvitor.android.sdk.scmedia.player.player.ISCPlayerCallback;
import com.lanvitor.android.sdk.scmedia.player.player.ISCPlayerManager;
import com.lanvitor.android.sdk.scmedia.utils.SCMediaLog;

import java.util.Map;

/**
 * 使用说明
 * <p>
 * 第一步：
 * 调用 {@link #setDataSource(String)}给播放器设置视频播放源
 * <p>
 * 第二步：
 * 调用 {@link #prepareAsync()} 预加载视频数据
 * <p>
 * 第三步：
 * setSurface方法应尽早设置，至少要在开始播放之前设置
 * <p>
 * 第四步：
 * 调用 {@link #start()} 开始播放
 * <p>
 * 暂停：
 * 调用 {@link #pause()} 暂停播放，注意与 {@link #stop()} 的区别
 * <p>
 * 结束：
 * 调用 {@link #stop()} 结束播放
 * <p>
 * 释放资源：
 * 调用release代表该实例不再需要了，后续开始播放需重新创建新的实例进行播放
 */
public class SCMediaPlayer {

    /**
     * Fully qualified name of the manager implementation; it is built from this string at run
     * time, so renaming or moving that class without updating this constant makes every
     * constructor throw.
     */
    private static final String playManagerClassName = "com.lanvitor.android.sdk.scmedia.player.player.SCPlayerManager";

    /**
     * Set once in the constructor and never null afterwards, because construction throws instead
     * of leaving it unset; every public method dereferences it without a check.
     */
    private ISCPlayerManager playerManager;
    private SCMediaBufferCallback bufferCallback;//缓冲回调
    private SCMediaStatusCallback statusCallback;//状态回调
    private SCMediaInfoCallback infoCallback;//信息回调
    private SCMediaVideoSizeChangedCallback sizeChangedCallback;//视频尺寸变化

    /**
     * Read only inside setDataSource, so changing it after the source is set has no effect on the
     * current source.
     */
    private boolean needCache;//是否需要缓存

    /**
     * Uses the system media player type by default.
     */
    public SCMediaPlayer() {
        this(SCMediaType.PlayerType.SYSTEM_MEDIA_PLAYER);
    }

    /**
     * The manager must exist before the callback bridge is attached to it, so these two steps
     * cannot be swapped.
     */
    public SCMediaPlayer(SCMediaType.PlayerType playerType) {
        initPlayerManager(playerType);
        initPlayerCallback();
    }

    /**
     * Passes the player type to the creator keyed by its class. A null result is turned into a
     * RuntimeException, so a caller never receives a player without a manager.
     */
    private void initPlayerManager(SCMediaType.PlayerType playerType) {
        Map args = SCClassCreator.createArgs();
        args.put(SCMediaType.PlayerType.class, playerType);
        Object result = SCClassCreator.createInstance(playManagerClassName, args);
        if (result == null) {
            throw new RuntimeException("SCMediaPlayer初始化失败");
        }
        playerManager = (ISCPlayerManager) result;
    }

    /**
     * Each event is dropped when its listener is null. Start, pause, prepare, prepared, seek and
     * seek-complete reach the status listener only if it also implements
     * SCMediaExtendStatusCallback. Error, completion and began need only the plain status
     * listener.
     */
    private void initPlayerCallback() {
        playerManager.setPlayerCallback(new ISCPlayerCallback() {
            @Override
            public boolean onError(int what, int extra) {
                // Returns false when no status listener is set, and otherwise returns whatever the
                // listener answers, so the manager sees the error as unhandled unless a listener
                // claims it.
                return statusCallback != null && statusCallback.onError(SCMediaPlayer.this, what, extra);
            }

            @Override
            public void onCompletion() {
                if (statusCallback != null) {
                    statusCallback.onCompletion(SCMediaPlayer.this);
                }
            }

            @Override
            public void onBegan() {
                if (statusCallback != null) {
                    statusCallback.onBegan(SCMediaPlayer.this);
                }
            }

            @Override
            public void onStart() {
                // A status listener that implements only the base interface gets no start notice.
                if (statusCallback instanceof SCMediaExtendStatusCallback) {
                    ((SCMediaExtendStatusCallback) statusCallback).onStart(SCMediaPlayer.this);
                }
            }

            @Override
            public void onPause() {
                if (statusCallback instanceof SCMediaExtendStatusCallback) {
                    ((SCMediaExtendStatusCallback) statusCallback).onPause(SCMediaPlayer.this);
                }
            }

            @Override
            public void onBufferStart() {
                if (bufferCallback != null) {
                    bufferCallback.onBufferStart(SCMediaPlayer.this);
                }
            }

            @Override
            public void onBufferEnd() {
                if (bufferCallback != null) {
                    bufferCallback.onBufferEnd(SCMediaPlayer.this);
                }
            }

            @Override
            public void onPrepare() {
                if (statusCallback instanceof SCMediaExtendStatusCallback) {
                    ((SCMediaExtendStatusCallback) statusCallback).onPrepare(SCMediaPlayer.this);
                }
            }

            @Override
            public void onPrepared() {
                if (statusCallback instanceof SCMediaExtendStatusCallback) {
                    ((SCMediaExtendStatusCallback) statusCallback).onPrepared(SCMediaPlayer.this);
                }
            }

            @Override
            public void onSeek() {
                if (statusCallback instanceof SCMediaExtendStatusCallback) {
                    ((SCMediaExtendStatusCallback) statusCallback).onSeek(SCMediaPlayer.this);
                }
            }

            @Override
            public void onSeekComplete() {
                if (statusCallback instanceof SCMediaExtendStatusCallback) {
                    ((SCMediaExtendStatusCallback) statusCallback).onSeekComplete(SCMediaPlayer.this);
                }
            }

            // The sample aspect ratio is passed as a numerator and denominator pair (sarNum,
            // sarDen) along with width and height.
            @Override
            public void onVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
                if (sizeChangedCallback != null) {
                    sizeChangedCallback.onVideoSizeChanged(SCMediaPlayer.this, width, height, sarNum, sarDen);
                }
            }

            @Override
            public boolean onInfo(int what, int extra) {
                if (infoCallback != null) {
                    infoCallback.onInfo(SCMediaPlayer.this, what, extra);
                }
                // Reports the info event as handled in every case, even when no info listener is
                // set.
                return true;
            }
        });
    }

    /**
     * 设置是否使用OpenSLES
     */
    public void setUsingOpenSLES(boolean usingOpenSLES) {
        playerManager.setUsingOpenSLES(usingOpenSLES);
    }

    /**
     * 硬解 or 软解
     * true硬解，false软解
     */
    public void setUsingMediaCodec(boolean useMediaCodec) {
        playerManager.setUsingMediaCodec(useMediaCodec);
    }

    /**
     * 设置播放器缓冲回调接口
     */
    public void setBufferCallback(SCMediaBufferCallback callback) {
        this.bufferCallback = callback;
    }

    /**
     * 设置播放器状态回调接口
     */
    public void setStatusCallback(SCMediaStatusCallback statusCallback) {
        this.statusCallback = statusCallback;
    }

    /**
     * 结束播放运行状态
     */
    public void stop() {
        playerManager.stop();
    }

    public void setDataSource(String url) {
        String realUrl = url;
        if (needCache && (url.startsWith("http") || url.startsWith("https"))) {
            realUrl = SCMediaCache.getProxyUrl(url);
            SCMediaLog.logw("scmedia-api", "真实URL = " + url + " 代理URL = " + realUrl);
        }
        // The manager receives both the URL the caller gave and the URL that will actually be
        // played, which may be identical.
        playerManager.setup(url, realUrl);
    }

    /**
     * 需要在{@link #setDataSource(String) }方法之前调用
     */
    public void setNeedCache(boolean needCache) {
        // Must be called before setDataSource; a source that is already set keeps its earlier URL.
        this.needCache = needCache;
    }

    /**
     * 启动播放
     */
    public void start() {
        playerManager.start();
    }

    /**
     * 开始预加载
     */
    public void prepareAsync() {
        playerManager.prepareAsync();
    }

    /**
     * 暂停播放
     */
    public void pause() {
        playerManager.pause();
    }

    /**
     * 释放播放器
     */
    public void release() {
        // Listeners are cleared after the manager is released, so any event the manager still
        // sends afterwards hits the null checks and is dropped.
        playerManager.release();
        resetCallback();
    }

    private void resetCallback() {
        this.bufferCallback = null;
        this.statusCallback = null;
        this.infoCallback = null;
        this.sizeChangedCallback = null;
    }

    /**
     * 设置prepared后是否直接开始播放
     */
    public void setStartAfterPrepared(boolean startAfterPrepared) {
        playerManager.setStartAfterPrepared(startAfterPrepared);
    }

    /**
     * 获取视频宽度
     */
    public int getVideoWidth() {
        return playerManager.getVideoWidth();
    }

    /**
     * 获取视频高度
     */
    public int getVideoHeight() {
        return playerManager.getVideoHeight();
    }

    /**
     * 获取视频SarNum
     */
    public int getVideoSarNum() {
        return playerManager.getVideoSarNum();
    }

    /**
     * 获取视频SarDen
     */
    public int getVideoSarDen() {
        return playerManager.getVideoSarDen();
    }

    /**
     * 设置播放渲染的载体
     */
    public void setSurface(Surface surface) {
        playerManager.setSurface(surface);
    }

    /**
     * seek到指定播放位置
     */
    public void seekTo(int msec) {
        playerManager.seekTo(msec);
    }

    /**
     * 是否正在播放
     */
    public boolean isPlaying() {
        return playerManager.isPlaying();
    }

    /**
     * 获取当前播放位置
     */
    public long getCurrentPosition() {
        return playerManager.getCurrentPosition();
    }

    /**
     * 获取视频总时长
     */
    public long getDuration() {
        return playerManager.getDuration();
    }

    /**
     * 重置播放器
     */
    public void reset() {
        playerManager.reset();
    }

    /**
     * 设置视频宽、高、SarNum、SarDen变化回调
     */
    public void setVideoSizeChangedCallback(SCMediaVideoSizeChangedCallback sizeChangedCallback) {
        this.sizeChangedCallback = sizeChangedCallback;
    }

    /**
     * 设置信息回调
     */
    public void setInfoCallback(SCMediaInfoCallback infoCallback) {
        this.infoCallback = infoCallback;
    }

    /**
     * 获取播放URL
     */
    public String getPlayUrl() {
        return playerManager.getPlayUrl();
    }

    /**
     * 是否处于播放状态
     */
    public boolean isInPlaybackState() {
        return playerManager.isInPlaybackState();
    }

    /**
     * 设置音量
     */
    public void setVolume(float leftVolume, float rightVolume) {
        playerManager.setVolume(leftVolume, rightVolume);
    }
}
