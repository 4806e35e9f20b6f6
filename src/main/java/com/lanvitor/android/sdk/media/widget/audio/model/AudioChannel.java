package com.lanvitor.android.sdk.media.widget.audio.model;

import android.media.AudioFormat;

/**
 * Recording channels.
 */
public enum AudioChannel {
    /**
     * Each value holds an AudioFormat input channel mask.
     */
    STEREO(AudioFormat.CHANNEL_IN_STEREO), MONO(AudioFormat.CHANNEL_IN_MONO);

    private final int channel;

    AudioChannel(int channel) {
        this.channel = channel;
    }

    public int getChannel() {
        return channel;
    }
}
