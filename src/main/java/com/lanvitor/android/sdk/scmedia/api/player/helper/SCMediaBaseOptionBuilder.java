/*
 * Base fluent builder for the options the media helpers share: player type, caching, hardware
 * decoding and the info, buffer and status callbacks. Each setter returns this cast to K, so
 * chained calls keep the subclass type and can reach subclass setters such as setUsingOpenSLES,
 * and build(Context) creates the helper T from the collected values.
 */
package com.lanvitor.android.sdk.scmedia.api.player.helper;

import android.content.Context;

import com.lanvitor.android.sdk.scmedia.api.player.listener.SCMediaBufferCallback;
import com.lanvitor.android.sdk.scmedia.api.player.listener.SCMediaInfoCallback;
import com.lanvitor.android.sdk.scmedia.api.player.listener.SCMediaStatusCallback;
import com.lanvitor.android.sdk.scmedia.core.SCMediaType;

/**
 * 媒体播放帮助类配置
 */
abstract class SCMediaBaseOptionBuilder<K extends SCMediaBaseOptionBuilder, T> {

    /**
     * 播放器类型
     */
    protected SCMediaType.PlayerType playerType;
    /**
     * 是否使用缓存
     */
    protected boolean needCache;
    /**
     * 是否使用硬解码
     */
    protected boolean usingMediaCodec;
    /**
     * 播放器的信息回调
     */
    protected SCMediaInfoCallback mediaInfoCallback;
    /**
     * 缓冲区信息的回调
     */
    protected SCMediaBufferCallback bufferCallback;
    /**
     * 播放器的状态回调
     */
    protected SCMediaStatusCallback statusCallback;

    /**
     * Defaults are caching on, MediaCodec off and the SC_MEDIA_PLAYER type, and all three
     * callbacks stay null until they are set.
     */
    public SCMediaBaseOptionBuilder() {
        needCache = true;
        usingMediaCodec = false;
        playerType = SCMediaType.PlayerType.SC_MEDIA_PLAYER;
    }

    /**
     * 是否需要缓存
     */
    public K setNeedCache(boolean needCache) {
        this.needCache = needCache;
        // Unchecked cast that holds only when K is the subclass itself, as in
        // SCAudioOptionBuilder.
        return (K) this;
    }

    /**
     * 是否使用硬解码
     */
    public K setUsingMediaCodec(boolean usingMediaCodec) {
        this.usingMediaCodec = usingMediaCodec;
        return (K) this;
    }

    /**
     * 播放器的状态回调
     */
    public K setStatusCallback(SCMediaStatusCallback statusCallback) {
        // Null is accepted, and SCMediaAudioHelper then skips forwarding these events.
        this.statusCallback = statusCallback;
        return (K) this;
    }

    /**
     * 播放器的信息回调
     */
    public K setMediaInfoCallback(SCMediaInfoCallback mediaInfoCallback) {
        this.mediaInfoCallback = mediaInfoCallback;
        return (K) this;
    }

    /**
     * 播放器的缓冲回调
     */
    public K setBufferCallback(SCMediaBufferCallback bufferCallback) {
        this.bufferCallback = bufferCallback;
        return (K) this;
    }

    /**
     * 设置播放器类型
     */
    public K setPlayerType(SCMediaType.PlayerType playerType) {
        // SCMediaAudioHelper passes this value straight to the SCMediaPlayer constructor when the
        // helper is built.
        this.playerType = playerType;
        return (K) this;
    }

    /**
     * 创建辅助类
     */
    public abstract T build(Context context);
}
