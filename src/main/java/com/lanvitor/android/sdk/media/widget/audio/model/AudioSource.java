package com.lanvitor.android.sdk.media.widget.audio.model;

import android.media.MediaRecorder;

/**
 * Recording sources.
 */
public enum AudioSource {
    /**
     * Each value holds a MediaRecorder.AudioSource constant.
     */
    MIC(MediaRecorder.AudioSource.MIC), CAMCORDER(MediaRecorder.AudioSource.CAMCORDER);

    private final int source;

    AudioSource(int source) {
        this.source = source;
    }

    public int getSource() {
        return source;
    }
}
