/*
 * Plays a queue of audio URLs one after another through a single SCMediaPlayer, forwarding player
 * events to callbacks taken from the builder. The caller builds the helper through
 * SCAudioOptionBuilder, stores URLs with setup, then calls start. start stops current playback and
 * hands the queue to doStart, which plays its first URL and keeps the rest in prefetchUrls. When
 * playback begins, the remaining URLs are sent to SCMediaCache for prefetching, and each
 * completion starts the next one until the queue is empty.
 */
package com.lanvitor.android.sdk.scmedia.api.player.helper;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.lanvitor.android.sdk.scmedia.api.player.SCMediaPlayer;
import com.lanvitor.android.sdk.scmedia.api.player.cache.SCMediaCache;
import com.lanvitor.android.sdk.scmedia.api.player.listener.SCMediaBufferCallback;
import com.lanvitor.android.sdk.scmedia.api.player.listener.SCMediaInfoCallback;
import com.lanvitor.android.sdk.scmedia.api.player.listener.SCMediaStatusCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频帮助类
 */
public class SCMediaAudioHelper {

    private SCMediaPlayer mediaPlayer;
    private SCMediaInfoCallback mediaInfoCallback;
    private SCMediaBufferCallback bufferCallback;
    private SCMediaStatusCallback statusCallback;
    private AudioManager audioManager;
    /**
     * 待播放的链接
     */
    private List<String> urls;
    /**
     * The same list object that doStart received, after its head was removed; it holds the URLs
     * still to play and is shared by doStart, onCompletion and doPrefetch.
     */
    private List<String> prefetchUrls;

    /**
     * 构造函数私有化
     */
    private SCMediaAudioHelper(Context context, SCAudioOptionBuilder builder) {
        initPlayer(builder);
        initAudioManager(context);
    }

    private void initAudioManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 创建播放器
     */
    private void initPlayer(SCAudioOptionBuilder builder) {
        mediaPlayer = new SCMediaPlayer(builder.playerType);
        mediaPlayer.setUsingOpenSLES(builder.usingOpenSLES);
        mediaPlayer.setUsingMediaCodec(builder.usingMediaCodec);
        mediaPlayer.setNeedCache(builder.needCache);

        // The listeners below read these fields when each event fires, so a callback left null in
        // the builder is simply skipped.
        mediaInfoCallback = builder.mediaInfoCallback;
        bufferCallback = builder.bufferCallback;
        statusCallback = builder.statusCallback;

        mediaPlayer.setStatusCallback(new SCMediaStatusCallback() {
            @Override
            public boolean onError(SCMediaPlayer sCMediaPlayer, int what, int extra) {
                // With no status callback set, the error is reported back to the player as true.
                return statusCallback != null ? statusCallback.onError(sCMediaPlayer, what, extra) : true;
            }

            @Override
            public void onCompletion(SCMediaPlayer sCMediaPlayer) {
                if (statusCallback != null) {
                    statusCallback.onCompletion(sCMediaPlayer);
                }
                // Completion advances the queue: with [a, b, c], playing a leaves [b, c] here, a's
                // completion starts b and leaves [c], and playback stops once the list is empty.
                if (prefetchUrls!=null && prefetchUrls.size()!=0) {
                    doStart(prefetchUrls);
                }
            }

            @Override
            public void onBegan(SCMediaPlayer sCMediaPlayer) {
                if (statusCallback != null) {
                    statusCallback.onBegan(sCMediaPlayer);
                }
                // Prefetching starts only after the current track has begun, and it sends every
                // URL still queued to the cache.
                doPrefetch();
            }
        });
        mediaPlayer.setBufferCallback(new SCMediaBufferCallback() {
            @Override
            public void onBufferStart(SCMediaPlayer sCMediaPlayer) {
                if (bufferCallback != null) {
                    bufferCallback.onBufferStart(sCMediaPlayer);
                }
            }

            @Override
            public void onBufferingUpdate(SCMediaPlayer sCMediaPlayer, int i) {
                if (bufferCallback != null) {
                    bufferCallback.onBufferingUpdate(sCMediaPlayer, i);
                }
            }

            @Override
            public void onBufferEnd(SCMediaPlayer sCMediaPlayer) {
                if (bufferCallback != null) {
                    bufferCallback.onBufferEnd(sCMediaPlayer);
                }
            }
        });
        mediaPlayer.setInfoCallback(new SCMediaInfoCallback() {
            @Override
            public boolean onInfo(SCMediaPlayer sCMediaPlayer, int what, int extra) {
                return mediaInfoCallback != null ? mediaInfoCallback.onInfo(sCMediaPlayer, what, extra) : true;
            }
        });
    }

    /**
     * 初始化音频流
     * @param url 播放的音频URL
     */
    public void setup(String url) {
        if (url ==null) {
            throw new IllegalArgumentException("播放的URL不能为空");
        }
        // A single URL is wrapped in a list so that it goes through the same validation and copy
        // as a list.
        List<String> urls = new ArrayList<>();
        urls.add(url);
        setup(urls);
    }

    /**
     * 初始化音频流
     * @param urls 播放的音频URL
     */
    public void setup(List<String> urls) {
        if (urls == null || urls.isEmpty()) {
            throw new IllegalArgumentException("播放的URL不能为空");
        }
        // Copying means later changes to the caller's list don't reach the queue, but doStart
        // still consumes this copy.
        this.urls = new ArrayList<>(urls);
    }

    /**
     * 开始播放
     */
    public void start() {
        if (urls ==null || urls.isEmpty()) {
            throw new IllegalArgumentException("播放的URL不能为空");
        }
        mediaPlayer.stop();
        doStart(urls);
    }

    private void doStart(List<String> urls) {
        // This removes from this.urls itself: after start with [a, b], urls is [b], so a second
        // start plays b, and a start after the last URL is gone throws.
        String url = urls.remove(0);
        prefetchUrls = urls;
        // reset comes before setDataSource so the player can take a new source while it still
        // holds the previous track.
        mediaPlayer.reset();
        mediaPlayer.setDataSource(url);
        // prepareAsync returns before preparation ends, so this flag has the player begin playing
        // once it is prepared.
        mediaPlayer.setStartAfterPrepared(true);
        mediaPlayer.prepareAsync();
        mediaPlayer.start();
    }

    private void doPrefetch() {
        if (prefetchUrls!=null && prefetchUrls.size()!=0) {
            SCMediaCache.prefetchTask(prefetchUrls);
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {
        mediaPlayer.pause();
    }

    /**
     * 停止播放
     */
    public void stop() {
        mediaPlayer.stop();
    }

    /**
     * 释放资源
     */
    public void release() {
        mediaPlayer.release();
    }

    /**
     * Turning the speaker on also puts audio in MODE_NORMAL; turning it off switches to a call
     * mode instead.
     */
    public void setSpeakerphoneOn(boolean on) {
        if (on) {
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } else {
            audioManager.setSpeakerphoneOn(false);
            // API 21 and later use MODE_IN_COMMUNICATION, and older versions use MODE_IN_CALL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        }
    }

    /**
     * Adds the OpenSL ES option to the shared options, and build passes this builder to the
     * private constructor, so it is the only way to create the helper.
     */
    public static class SCAudioOptionBuilder
            extends SCMediaBaseOptionBuilder<SCAudioOptionBuilder, SCMediaAudioHelper> {

        /**
         * Off by default, and read only by initPlayer.
         */
        private boolean usingOpenSLES = false;

        public SCAudioOptionBuilder() {
            super();
        }

        public SCAudioOptionBuilder setUsingOpenSLES(boolean usingOpenSLES) {
            this.usingOpenSLES = usingOpenSLES;
            return this;
        }

        @Override
        public SCMediaAudioHelper build(Context context) {
            return new SCMediaAudioHelper(context, this);
        }
    }
}
