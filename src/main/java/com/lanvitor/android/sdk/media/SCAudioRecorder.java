package com.lanvitor.android.sdk.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanvitor.android.sdk.media.core.listener.AudioTransformer;
import com.lanvitor.android.sdk.media.ui.AudioRecordActivity;
import com.lanvitor.android.sdk.sdkbase.Sdk;

/**
 * Entry to the hold-to-record screen. With an upload host, speech to text is asked of that host,
 * with the user's token.
 */
public final class SCAudioRecorder {
    /**
     * One shared recorder: settings stay from call to call until they are changed.
     */
    private static final SCAudioRecorder INSTANCE = new SCAudioRecorder();

    private String preRecordTitle;
    private String recordingTitle;
    private String preRecordHint;
    private String recordingHint;
    private String optionBtnSrc;
    private boolean enableUpload;
    private String uploadHost;
    private boolean enableTransform;
    private OnAudioRecordListener audioRecordListener;

    public static SCAudioRecorder with() {
        return INSTANCE;
    }

    public SCAudioRecorder setPreRecordTitle(String preRecordTitle) {
        this.preRecordTitle = preRecordTitle;
        return this;
    }

    public SCAudioRecorder setRecordingTitle(String recordingTitle) {
        this.recordingTitle = recordingTitle;
        return this;
    }

    public SCAudioRecorder setPreRecordHint(String preRecordHint) {
        this.preRecordHint = preRecordHint;
        return this;
    }

    public SCAudioRecorder setRecordingHint(String recordingHint) {
        this.recordingHint = recordingHint;
        return this;
    }

    public SCAudioRecorder setOptionBtnSrc(String optionBtnSrc) {
        this.optionBtnSrc = optionBtnSrc;
        return this;
    }

    public SCAudioRecorder enableUpload(Boolean enableUpload) {
        // A null Boolean counts as false, here and in enableTransform.
        this.enableUpload = enableUpload != null && enableUpload;
        return this;
    }

    public SCAudioRecorder setUploadHost(String uploadHost) {
        this.uploadHost = uploadHost;
        return this;
    }

    public SCAudioRecorder enableTransform(Boolean enableTransform) {
        this.enableTransform = enableTransform != null && enableTransform;
        return this;
    }

    public SCAudioRecorder setAudioRecordListener(OnAudioRecordListener audioRecordListener) {
        this.audioRecordListener = audioRecordListener;
        return this;
    }

    public void start(Context context, int requestCode) {
        // Copied so that a later setUploadHost does not change the transformer this call installs.
        final String host = uploadHost;
        // With no host, the shared picker option keeps whatever transformer it already had.
        if (!TextUtils.isEmpty(host)) {
            // Installed on SCPicker's shared option, so every later user of SCPicker.with() sees
            // this transformer.
            SCPicker.with().audioTransformer(new AudioTransformer() {
                @Override
                public String getHost() {
                    return host;
                }

                @Override
                public String getUserToken() {
                    // Read on each call rather than at start, so a later login is seen. Returns
                    // null when there is no lazy pattern or account info.
                    return Sdk.getLazyPattern() == null || Sdk.getLazyPattern().getAccountInfo() == null
                            ? null : Sdk.getLazyPattern().getAccountInfo().getToken();
                }
            });
        }
        Intent intent = new Intent(context, AudioRecordActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public String getPreRecordTitle() {
        return preRecordTitle;
    }

    public String getRecordingTitle() {
        return recordingTitle;
    }

    public String getPreRecordHint() {
        return preRecordHint;
    }

    public String getRecordingHint() {
        return recordingHint;
    }

    public String getOptionBtnSrc() {
        return optionBtnSrc;
    }

    public boolean isEnableUpload() {
        return enableUpload;
    }

    public boolean isEnableTransform() {
        return enableTransform;
    }

    public OnAudioRecordListener getAudioRecordListener() {
        return audioRecordListener;
    }
}
