package com.lanvitor.android.sdk.camera;

import com.lanvitor.android.sdk.camera.model.VideoModel;

/**
 * Video recording on the camera that is open.
 */
public interface VideoRecorderController {
    void startRecord();

    VideoModel stopRecord();

    void pauseRecord();

    void resumeRecord();

    void cancelRecord();

    boolean isRecord();

    void toggleCamera();

    void setRecordListener(RecordListener listener);

    RecordListener getRecordListener();

    /**
     * @param duration seconds; a negative value sets no limit
     */
    void setMaxDuration(int duration);

    interface RecordListener {
        void onTimeChanged(int duration);

        /**
         * Not called after setMaxDuration was given a negative value, since there is no limit
         * then.
         */
        void onVideoReachMaxTime();

        void onRecordFinished(VideoModel videoModel);
    }
}
