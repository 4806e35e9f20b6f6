/*
 * Handles a router request to record audio. It sets up SCAudioRecorder with the caller's titles,
 * hints, option button source, and the upload and transform options, then starts it with a
 * listener. That listener answers through Router.invokeCallback under the same requestCode. On
 * success the reply holds path, audioText and success=true. Errors are logged and returned as
 * success=false, with a single "message" string.
 */
package com.lanvitor.android.sdk.media.router;

import android.content.Context;
import android.util.Log;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.media.OnAudioRecordListener;
import com.lanvitor.android.sdk.media.SCAudioRecorder;

import java.util.HashMap;
import java.util.Map;

public class AudioRecord {
    private static final String TAG = "audioRecord";

    public static void audioRecord(Context context, final int requestCode, final String preRecordTitle, final String recordingTitle, final String preRecordHint, final String recordingHint,
                                   final String optionBtnSrc, Boolean enableUpload, String uploadHost, Boolean enableTransform) {
        //录音结果的回调
        OnAudioRecordListener audioRecordListener = new OnAudioRecordListener() {
            @Override
            public void onRecordSuccess(String path, String audioText) {
                Map<String, Object> map = new HashMap<>();
                map.put("path", path);
                map.put("audioText", audioText);
                map.put("success", true);
                Router.invokeCallback(requestCode, map);
            }

            @Override
            public void onRecordError(String errorCode, String errorMessage) {
                Log.w(TAG, "OnRecordError| errorCode: " + errorCode + ", errorMessage: " + errorMessage);
                Map<String, Object> map = new HashMap<>();
                map.put("success", false);
                // The code and the message are joined into one string, for example "code: E1,
                // message: busy", so the caller gets no separate code field.
                map.put("message", "code: " + errorCode + ", message: " + errorMessage);
                Router.invokeCallback(requestCode, map);
            }
        };
        // Every argument goes to the builder unchanged, including null Boolean flags and null
        // strings.
        SCAudioRecorder.with()
                .setPreRecordTitle(preRecordTitle)
                .setRecordingTitle(recordingTitle)
                .setPreRecordHint(preRecordHint)
                .setRecordingHint(recordingHint)
                .setOptionBtnSrc(optionBtnSrc)
                .enableUpload(enableUpload)
                .setUploadHost(uploadHost)
                .enableTransform(enableTransform)
                .setAudioRecordListener(audioRecordListener)
                .start(context, 0);
    }
}
