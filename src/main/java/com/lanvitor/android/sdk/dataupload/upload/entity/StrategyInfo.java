/*
 * Holds an immutable, serializable snapshot of one code's cache, upload and collect strategy,
 * built from a StrategyDTO. The constructor clamps numeric values to their allowed ranges and
 * fills fixed defaults when a section is null. The getters then return the stored fields
 * unchanged.
 */
package com.lanvitor.android.sdk.dataupload.upload.entity;

import com.lanvitor.android.sdk.dataupload.upload.network.entity.StrategyDTO;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 提供采集及上传的所有策略
 * <p>
 * 各个属性均不可改变
 */
public final class StrategyInfo implements Serializable {

    private final String mCode;

    private final long mCacheLifetime;

    private final int mUploadBarrier;
    private final int mUploadBarrierTimeout;
    private final int mUploadQos;
    private final boolean mUploadWifiOnly;

    private final List<String> mCollectOnEvent;
    private final long mCollectInterval;

    public StrategyInfo(StrategyDTO dto) {
        mCode = dto.code;

        if (dto.cache != null) {
            // A negative lifetime clamps to 0, which the getter documents as caching disabled; for
            // example, -100 becomes 0.
            mCacheLifetime = Math.max(dto.cache.lifetime, 0);
        } else {
            mCacheLifetime = 0;
        }

        if (dto.upload != null) {
            // The barrier is raised to at least 1, so a DTO barrier of 0 or -5 becomes 1. The
            // timeout is clamped at 0, while Qos is copied as is with no range check.
            mUploadBarrier = Math.max(dto.upload.barrier, 1);
            mUploadBarrierTimeout = Math.max(dto.upload.barrierTimeout, 0);
            mUploadQos = dto.upload.Qos;
            mUploadWifiOnly = dto.upload.wifiOnly;
        } else {
            mUploadBarrier = 1;
            mUploadBarrierTimeout = 0;
            // With no upload section, Qos is MAX_VALUE, which the getter defines as upload turned
            // off.
            mUploadQos = Integer.MAX_VALUE;
            mUploadWifiOnly = false;
        }

        if (dto.collect != null) {
            // A null event array becomes an empty list. Otherwise the array is wrapped in a
            // read-only view rather than copied element by element.
            mCollectOnEvent = dto.collect.onEvent == null
                    ? Collections.<String>emptyList()
                    : Collections.unmodifiableList(Arrays.asList(dto.collect.onEvent));
            // A negative interval becomes 0; a missing collect section also gives 0 and no events.
            mCollectInterval = Math.max(dto.collect.interval, 0);
        } else {
            mCollectOnEvent = Collections.emptyList();
            mCollectInterval = 0;
        }
    }

    public String getCode() {
        return mCode;
    }

    /**
     * 单位：ms，0为关闭暂存功能
     */
    public long getCacheLifetime() {
        return mCacheLifetime;
    }

    /**
     * 上传条件，至少1条才执行上传
     */
    public int getUploadBarrier() {
        return mUploadBarrier;
    }

    /**
     * 单位：ms，0为关闭超时功能，此属性当数据到达{@link #getUploadBarrier()}时才开始计时
     */
    public int getUploadBarrierTimeout() {
        return mUploadBarrierTimeout;
    }

    /**
     * 上传优先级，值越小优先级越高
     * <p>
     * 值为{@link Integer#MAX_VALUE}时为关闭上传
     */
    public int getUploadQos() {
        return mUploadQos;
    }

    /**
     * 是否限制只能通过Wi-Fi上传
     */
    public boolean isUploadWifiOnly() {
        return mUploadWifiOnly;
    }

    /**
     * 在哪个Activity或Fragment打开时开始数据采集
     */
    public List<String> getCollectOnEvent() {
        return mCollectOnEvent;
    }

    /**
     * 单位：ms，数据采集的间隔
     */
    public long getCollectInterval() {
        return mCollectInterval;
    }

}
