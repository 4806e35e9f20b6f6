/*
 * Drives playback through an `IPlayer`, which is either the Android system player or `SCFFPlayer`
 * depending on the type given at construction, and mirrors its lifecycle in an atomic state
 * integer. `setup` stores the addresses, `prepareAsync` or `start` then build a fresh player,
 * attach listeners and begin asynchronous preparation, and the listeners move the state and
 * forward events to the registered `ISCPlayerCallback`. `startAfterPrepared` is shared between
 * `start`, `pause` and the prepared listener, so a start requested before preparation finishes
 * takes effect once it does. Configuration setters only store values that `prepare` reads, so they
 * must be called before it.
 */
package com.lanvitor.android.sdk.scmedia.player.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;

import com.lanvitor.android.sdk.scmedia.core.SCMediaType;
import com.lanvitor.android.sdk.scmedia.utils.SCMediaLog;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class SCPlayerManager implements ISCPlayerManager {
    private String playUrl;
    /**
     * Second argument of setup; this, not playUrl, is what prepare passes to setDataSource.
     */
    private String proxyUrl;
    private final SCMediaType.PlayerType playerType;
    private IPlayer mediaPlayer = null;
    private ISCPlayerCallback playerCallback;
    private boolean usingMediaCodec = false;
    private boolean usingOpenSLES = false;
    /**
     * Read by the prepared listener to decide between PREPARING->PLAYING and PREPARING->PREPARED;
     * start sets it, pause before preparation clears it.
     */
    private boolean startAfterPrepared = false;
    /**
     * Held only so prepare can attach it to the next player it creates; reset and release clear
     * it.
     */
    private Surface surface;


    //******* Status Start *********

    private static final int CURRENT_STATE_NORMAL = 0;
    private static final int CURRENT_STATE_PREPAREING = 1;
    private static final int CURRENT_STATE_PREPARED = 2;
    private static final int CURRENT_STATE_PLAYING = 3;
    private static final int CURRENT_STATE_PAUSE = 4;
    private static final int CURRENT_STATE_COMPLETE = 5;
    private static final int CURRENT_STATE_ERROR = 6;

    /**
     * All transitions go through the two changeCurrentState helpers, so guarded moves use
     * compareAndSet and fail silently when the state is not the expected one.
     */
    protected volatile AtomicInteger mCurrentState = new AtomicInteger(CURRENT_STATE_NORMAL);
    //******* Status End *********

    /**
     * 此构造函数在初始化播放器实例后请调{@link #setup(String, String)}进行播放url的设置
     *
     * @param type 播放器类型
     */
    public SCPlayerManager(SCMediaType.PlayerType type) {
        playerType = type;
    }

    @Override
    public void setup(String url, String realUrl) {
        // Only stores the addresses; no player is touched until prepare runs.
        playUrl = url;
        proxyUrl = realUrl;
    }

    @Override
    public String getPlayUrl() {
        return playUrl;
    }

    @Override
    public void start() {
        // 开始播放的几种状态
        //1 未准备出直接开始状态       设置标志为true
        //2 准备中状态                 设置标志为true
        //3 准备完成后状态             直接开始播放
        //4 暂停状态                  直接开始播放
        //5 错误状态                  设置标志true，进行准备
        //6 播放完成状态              直接播放

        if (mCurrentState.get() == CURRENT_STATE_PLAYING) {
            // A second start while playing is ignored and fires no callback.
            return;
        } else {
            // Every other state reports onStart before dispatching, so play() may report onStart a
            // second time for the same call.
            if (playerCallback != null) {
                playerCallback.onStart();
            }
        }

        // In NORMAL only the flag is set; preparation still has to be started by prepareAsync, and
        // playback then begins from the prepared listener.
        if (mCurrentState.get() == CURRENT_STATE_NORMAL) {
            startAfterPrepared = true;
        } else if (mCurrentState.get() == CURRENT_STATE_PREPAREING) {
            startAfterPrepared = true;
        } else if (mCurrentState.get() == CURRENT_STATE_PREPARED) {
            play();
        } else if (mCurrentState.get() == CURRENT_STATE_PAUSE) {
            play();
        } else if (mCurrentState.get() == CURRENT_STATE_ERROR) {
            // From ERROR the whole player is rebuilt by prepare, which releases the old instance,
            // and it will start once prepared.
            startAfterPrepared = true;
            prepare();
        } else if (mCurrentState.get() == CURRENT_STATE_COMPLETE) {
            play();
        }

    }

    @Override
    public void pause() {
        // The compareAndSet makes pause act on the player only when it was actually PLAYING; any
        // other state leaves the player untouched.
        if (changeCurrentState(CURRENT_STATE_PLAYING, CURRENT_STATE_PAUSE)) {
            mediaPlayer.pause();
            if (playerCallback != null) {
                playerCallback.onPause();
            }
        }
        // Pausing before preparation finishes cancels a pending start: e.g. start() in PREPARING
        // sets the flag, pause() clears it, and onPrepared then moves to PREPARED without
        // starting.
        if (mCurrentState.get() == CURRENT_STATE_PREPAREING || mCurrentState.get() == CURRENT_STATE_NORMAL) {
            startAfterPrepared = false;
            if (playerCallback != null) {
                playerCallback.onPause();
            }
        }
    }

    private void play() {
        // Starting from PREPARED or COMPLETE counts as a new beginning and also reports onBegan;
        // at most one of the two compareAndSet calls can succeed.
        if (changeCurrentState(CURRENT_STATE_PREPARED, CURRENT_STATE_PLAYING) || changeCurrentState(CURRENT_STATE_COMPLETE, CURRENT_STATE_PLAYING)) {
            mediaPlayer.start();
            if (playerCallback != null) {
                playerCallback.onBegan();
                playerCallback.onStart();
            }

        }
        // Resuming from PAUSE reports only onStart, not onBegan.
        if (changeCurrentState(CURRENT_STATE_PAUSE, CURRENT_STATE_PLAYING)) {
            mediaPlayer.start();
            if (playerCallback != null) {
                playerCallback.onStart();
            }
        }
    }

    @Override
    public void prepareAsync() {
        // Only a NORMAL player can be prepared here, so repeated calls are ignored; recovery from
        // ERROR goes through start instead.
        if (mCurrentState.get() != CURRENT_STATE_NORMAL) {
            return;
        }
        prepare();


    }

    private void prepare() {
        if (playerCallback != null) {
            playerCallback.onPrepare();
        }

        // Captured before the player is created so the logged preparation time includes creation,
        // setup and the asynchronous prepare.
        final long start = System.currentTimeMillis();
        // Order matters: the player must exist before its data source, stream type, listeners and
        // surface can be set, and all of these precede prepareAsync.
        try {
            //1.创建播放器
            createPlayer();
            //2.设置数据源
            mediaPlayer.setDataSource(proxyUrl);
            //3.播放器基础配置
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);

            //4.设置一系列监听
            //4.1 准备监听
            mediaPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IPlayer mp) {
                    SCMediaLog.logw("scmedia-player", "播放准备用时 " + (System.currentTimeMillis() - start) + "ms");
                    if (playerCallback != null) {
                        playerCallback.onPrepared();
                    }
                    // With a pending start the player moves straight from PREPARING to PLAYING and
                    // starts; if the state changed meanwhile (for example stop reset it to
                    // NORMAL), the compareAndSet fails and nothing starts.
                    if (startAfterPrepared) {
                        if (changeCurrentState(CURRENT_STATE_PREPAREING, CURRENT_STATE_PLAYING)) {
                            mediaPlayer.start();
                            if (playerCallback != null) {
                                playerCallback.onBegan();
                            }
                        }
                    } else {
                        changeCurrentState(CURRENT_STATE_PREPAREING, CURRENT_STATE_PREPARED);
                    }
                }
            });
            //4.2 完成播放监听
            mediaPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IPlayer mp) {
                    // Set unconditionally, so start() afterwards sees COMPLETE and replays through
                    // play().
                    changeCurrentState(CURRENT_STATE_COMPLETE);
                    if (playerCallback != null) {
                        playerCallback.onCompletion();
                    }
                }
            });
            //4.3 错误监听
            mediaPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
                @Override
                public boolean onError(IPlayer mp, int what, int extra) {
                    // Set unconditionally; the callback's return value is passed back to the
                    // player as whether the error was handled.
                    changeCurrentState(CURRENT_STATE_ERROR);
                    if (playerCallback != null) {
                        return playerCallback.onError(what, extra);
                    }
                    return false;
                }
            });
            //4.4 一般信息监听（701 缓冲开始，702 缓冲结束）
            mediaPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IPlayer mp, int what, int extra) {
                    // Buffering start and end are forwarded only while PLAYING or PAUSE, so
                    // buffering during preparation reports nothing; other info codes are always
                    // forwarded.
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        if (mCurrentState.get() == CURRENT_STATE_PLAYING || mCurrentState.get() == CURRENT_STATE_PAUSE) {
                            if (playerCallback != null) {
                                playerCallback.onBufferStart();
                            }
                        }
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        if (mCurrentState.get() == CURRENT_STATE_PLAYING || mCurrentState.get() == CURRENT_STATE_PAUSE) {
                            if (playerCallback != null) {
                                playerCallback.onBufferEnd();
                            }
                        }
                    } else {
                        if (playerCallback != null) {
                            playerCallback.onInfo(what, extra);
                        }
                    }
                    // The info listener always returns true, whether or not a callback is
                    // registered.
                    return true;
                }
            });
            //4.5 seek完成监听
            mediaPlayer.setOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(IPlayer mp) {
                    if (playerCallback != null) {
                        playerCallback.onSeekComplete();
                    }
                }
            });
            //4.6 sar变化监听
            mediaPlayer.setOnVideoSizeChangedListener(new IPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(IPlayer mp, int width, int height, int sar_num, int sar_den) {
                    if (playerCallback != null) {
                        playerCallback.onVideoSizeChanged(width, height, sar_num, sar_den);
                    }
                }
            });
            //5.为播放对象提供显示界面
            if (surface != null) {
                // The surface is attached only here, so a surface set after preparation does not
                // reach the current player until the next prepare.
                mediaPlayer.setSurface(surface);
            }
            //6.异步准备
            mediaPlayer.prepareAsync();
            // Marked PREPARING after prepareAsync has been issued; the prepared listener expects
            // this state for its compareAndSet.
            changeCurrentState(CURRENT_STATE_PREPAREING);
        } catch (IOException e) {
            // On an IOException the state is left as it was and the callback receives onError(1,
            // 0).
            e.printStackTrace();
            if (playerCallback != null) {
                playerCallback.onError(1, 0);
            }
        }
    }

    // 创建播放器
    private void createPlayer() {
        // Any previous player is released before being replaced, so repeated prepares do not keep
        // old instances alive.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        switch (playerType) {
            //创建系统播放器
            case SYSTEM_MEDIA_PLAYER:
                mediaPlayer = new AndroidPlayer();
                break;
            //创建SCMediaPlayer
            case SC_MEDIA_PLAYER:
                // Options come from the usingMediaCodec and usingOpenSLES flags as they stand at
                // creation time, so toggling them later affects only the next player built.
                SCFFPlayer scffPlayer = new SCFFPlayer();
                if (usingMediaCodec) {
                    scffPlayer.setOption(4, "mediacodec-avc", 1L);
                    scffPlayer.setOption(4, "mediacodec-hevc", 1L);
                    scffPlayer.setOption(4, "mediacodec-auto-rotate", 1L);
                    scffPlayer.setOption(4, "mediacodec-handle-resolution-change", 1L);
                } else {
                    scffPlayer.setOption(4, "mediacodec", 0L);
                }
                if (usingOpenSLES) {
                    scffPlayer.setOption(4, "opensles", 1L);

                } else {
                    scffPlayer.setOption(4, "opensles", 0L);
                }
                scffPlayer.setOption(4, "overlay-format", "fcc-_es2");
                scffPlayer.setOption(4, "framedrop", 1L);
                scffPlayer.setOption(4, "start-on-prepared", 0L);
                scffPlayer.setOption(1, "http-detect-range-support", 0L);
                scffPlayer.setOption(2, "skip_loop_filter", 48L);
                // 按SDK日志级别设置播放器日志级别
                if (SCMediaLog.getLevel() == SCMediaLog.LOG_DEBUG) {
                    // Player log level follows the SDK log level; any other SDK level leaves the
                    // player's own default.
                    scffPlayer.setLogLevel(3);
                } else if (SCMediaLog.getLevel() == SCMediaLog.LOG_WARN) {
                    scffPlayer.setLogLevel(5);
                } else if (SCMediaLog.getLevel() == SCMediaLog.LOG_ERROR) {
                    scffPlayer.setLogLevel(6);
                }
                mediaPlayer = scffPlayer;
                break;

            default:
                break;
        }
    }


    /**
     * Unconditional set, used where the new state applies whatever the current one is.
     */
    private void changeCurrentState(int playState) {
        mCurrentState.set(playState);
    }

    /**
     * Returns false and changes nothing when the current state differs from assumePrevious.
     */
    private boolean changeCurrentState(int assumePrevious, int playState) {
        return mCurrentState.compareAndSet(assumePrevious, playState);
    }


    @Override
    public void setPlayerCallback(ISCPlayerCallback callback) {
        this.playerCallback = callback;
    }

    @Override
    public void stop() {
        // The underlying stop is issued only from PLAYING or PAUSE, but the state still returns to
        // NORMAL, which lets prepareAsync run again.
        if (mediaPlayer != null && (mCurrentState.get() == CURRENT_STATE_PLAYING || mCurrentState.get() == CURRENT_STATE_PAUSE)) {
            mediaPlayer.stop();
        }
        // Cleared so a start requested before stop does not fire when a later preparation
        // finishes.
        startAfterPrepared = false;
        changeCurrentState(CURRENT_STATE_NORMAL);

    }


    @Override
    public void release() {
        if (mediaPlayer != null) {
            // The reference is dropped so createPlayer will not release it again and the getters
            // below no longer reach it.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        surface = null;

        changeCurrentState(CURRENT_STATE_NORMAL);
    }

    @Override
    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        // Like release, the surface is cleared, so setSurface must be called again before the next
        // prepare.
        surface = null;
        changeCurrentState(CURRENT_STATE_NORMAL);
    }

    @Override
    public int getVideoSarNum() {
        // These pass-through getters call the player directly, so they need a player created by
        // prepare and not yet released.
        return mediaPlayer.getVideoSarNum();
    }

    @Override
    public int getVideoSarDen() {
        return mediaPlayer.getVideoSarDen();
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void setUsingMediaCodec(boolean usingMediaCodec) {
        this.usingMediaCodec = usingMediaCodec;
    }

    @Override
    public void setUsingOpenSLES(boolean usingOpenSLES) {
        this.usingOpenSLES = usingOpenSLES;
    }

    @Override
    public void setStartAfterPrepared(boolean startAfterPrepared) {
        this.startAfterPrepared = startAfterPrepared;
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        // Reports the underlying player, which can differ from mCurrentState, for example while
        // preparation is still pending.
        return mediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        // onSeek is reported before the seek is issued; completion arrives later through the
        // seek-complete listener.
        if (playerCallback != null) {
            playerCallback.onSeek();
        }
        mediaPlayer.seekTo(msec);
    }

    @Override
    public long getCurrentPosition() {
        long position = mediaPlayer.getCurrentPosition();
        // Logs every call at debug level, so frequent position polling produces a log line each
        // time.
        SCMediaLog.logd("scmedia-player", "currentPosition = " + position);
        return position;
    }

    @Override
    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public boolean isInPlaybackState() {
        // True for PREPARED, PLAYING, PAUSE and COMPLETE, the states in which a prepared player
        // exists.
        return (mCurrentState.get() != CURRENT_STATE_NORMAL
                && mCurrentState.get() != CURRENT_STATE_PREPAREING
                && mCurrentState.get() != CURRENT_STATE_ERROR);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // Applied to the current player only; a player built by a later prepare does not get this
        // volume.
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

}
