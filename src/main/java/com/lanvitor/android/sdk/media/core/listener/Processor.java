package com.lanvitor.android.sdk.media.core.listener;

import android.content.Context;

import com.lanvitor.android.sdk.media.core.PhoenixOption;
import com.lanvitor.android.sdk.media.core.model.MediaEntity;

/**
 * A step run on a picked file (upload, speech to text), loaded by class name.
 */
public interface Processor {
    /**
     * Returns the processed entity directly; asyncProcess reports through its listener instead.
     */
    MediaEntity syncProcess(Context context, MediaEntity mediaEntity, PhoenixOption phoenixOption);

    void asyncProcess(Context context, MediaEntity mediaEntity, PhoenixOption phoenixOption, OnProcessorListener onProcessorListener);
}
