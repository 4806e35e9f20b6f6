package com.lanvitor.android.sdk.media.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.android.sdk.media.R;
import com.lanvitor.android.sdk.media.SCAudioRecorder;
import com.lanvitor.android.sdk.media.SCPicker;
import com.lanvitor.android.sdk.media.widget.audio.AudioRecordView;

/**
 * The hold-to-record screen that SCAudioRecorder opens; it closes with the first result.
 */
public class AudioRecordActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phoenix_activity_audio_record);
        final SCAudioRecorder recorder = SCAudioRecorder.with();
        final TextView title = (TextView) findViewById(R.id.audio_record_title);
        final TextView hint = (TextView) findViewById(R.id.audio_record_tips);
        title.setText(recorder.getPreRecordTitle());
        hint.setText(recorder.getPreRecordHint());
        ImageView option = (ImageView) findViewById(R.id.audio_record_option);
        // The icon is loaded only when both an address and an image loader exist; otherwise the
        // layout's own image stays.
        if (!TextUtils.isEmpty(recorder.getOptionBtnSrc()) && SCPicker.with().getImageLoader() != null) {
            SCPicker.with().getImageLoader().loadImage(this, option, recorder.getOptionBtnSrc(), 0, null);
        }
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The option button only closes the screen, so the listener gets neither a result
                // nor an error.
                finish();
            }
        });
        AudioRecordView recordView = (AudioRecordView) findViewById(R.id.audio_record_view);
        recordView.setActivity(this);
        recordView.enableUpload(recorder.isEnableUpload());
        recordView.enableTransform(recorder.isEnableTransform());
        // Switches the texts to the recording ones when pressing starts; nothing here switches
        // them back.
        recordView.setOnRecordPress(new AudioRecordView.OnRecordPress() {
            @Override
            public void onRecordPress() {
                title.setText(recorder.getRecordingTitle());
                hint.setText(recorder.getRecordingHint());
            }
        });
        recordView.setCallback(new AudioRecordView.Callback() {
            @Override
            public void onRecordSucess(String onlinePath, String audioText) {
                // The listener is read when the result arrives and may be absent. The screen
                // closes either way, so it ends with the first result.
                if (recorder.getAudioRecordListener() != null) {
                    recorder.getAudioRecordListener().onRecordSuccess(onlinePath, audioText);
                }
                finish();
            }

            @Override
            public void onRecordError(String errorCode, String message) {
                if (recorder.getAudioRecordListener() != null) {
                    recorder.getAudioRecordListener().onRecordError(errorCode, message);
                }
                finish();
            }
        });
    }
}
