package com.lanvitor.android.sdk.media.widget.audio.model;

/**
 * Recording sample rates in Hz.
 */
public enum AudioSampleRate {
    /**
     * Values are in Hz, as getSampleRate returns them.
     */
    HZ_8000(8000), HZ_16000(16000), HZ_44100(44100);

    private final int sampleRate;

    AudioSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getSampleRate() {
        return sampleRate;
    }
}
