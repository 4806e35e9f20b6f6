/*
 * Wraps an Aliyun short-video recorder behind the ISCMediaRecorder interface and configures it
 * from values collected by the nested Builder. build checks for a display view, picks a cache
 * directory and a default size, and then the constructor creates the Aliyun recorder through
 * initRecorder. The constructor also hooks the view's surface callbacks so that changeVideoSize
 * resizes the preview once a surface exists. Progress, errors and clip completion arrive through
 * the Aliyun RecordCallback and are forwarded to the caller's ISCMediaRecordCallback, and
 * recording stops once an optional maximum duration is reached. Every public method shares
 * mRecorder, and reset replaces it.
 */
package com.lanvitor.android.sdk.scmedia.api.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.aliyun.recorder.AliyunRecorderCreator;
import com.aliyun.recorder.supply.AliyunIRecorder;
import com.aliyun.recorder.supply.RecordCallback;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.effect.EffectFilter;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;
import com.aliyun.svideo.sdk.external.struct.recorder.MediaInfo;
import com.lanvitor.android.sdk.scmedia.api.effect.BaseEffect;
import com.lanvitor.android.sdk.scmedia.api.effect.EffectColorFilter;
import com.lanvitor.android.sdk.scmedia.api.recorder.widget.ISCMediaRecordView;
import com.lanvitor.android.sdk.scmedia.utils.SCMediaLog;

import java.io.File;
import java.util.List;

/**
 * 录制器构建工厂 <br />
 * Use Aliyun SDK to implement the recorder
 */
public class SCMediaRecorder implements ISCMediaRecorder {

    private final static String TAG = SCMediaRecorder.class.getName();
    private AliyunIRecorder mRecorder;
    /**
     * Written into mMediaInfo by each updateMediaInfo call.
     */
    private VideoCodecs mVideoCodec = VideoCodecs.H264_HARDWARE;
    /**
     * Used both as the frame rate in the media info and as the GOP value passed to setGop.
     */
    private static final int DEFAULT_FPS = 30;
    /**
     * One MediaInfo object is reused: each updateMediaInfo mutates it and passes it to the
     * recorder again.
     */
    private MediaInfo mMediaInfo = new MediaInfo();
    private final ISCMediaRecordCallback recordCallback;
    private final ISCMediaRecordView displayView;
    /**
     * Current output size; changeVideoSize updates it, and updateSurfaceSize uses it for the
     * preview aspect ratio.
     */
    private int videoWidth, videoHeight;
    private final Context context;
    private final ISCMediaRecorder.RecordVideoQuality videoQuality;
    private final String videoCacheDirectory;
    private ISCMediaRecorder.RecordCameraPosition cameraPosition;
    /**
     * Limit in milliseconds, or -1 for none; the start methods set it and onProgress compares
     * reported durations against it.
     */
    private float maxDuration;

    private SCMediaRecorder(final Context context, int videoWidth, int videoHeight, ISCMediaRecorder.RecordVideoQuality videoQuality, ISCMediaRecorder.RecordCameraPosition cameraPosition,
                            final String videoCacheDirectory, final ISCMediaRecordView displayView,
                            final ISCMediaRecordCallback recordCallback) {
        this.context = context;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoQuality = videoQuality;
        this.recordCallback = recordCallback;
        this.cameraPosition = cameraPosition;
        this.videoCacheDirectory = videoCacheDirectory;
        this.displayView = displayView;
        // All fields are assigned before this call because initRecorder reads the quality, camera
        // position, cache directory, display view and video size.
        initRecorder();

        // The recorder is built first, since addSurfaceCallback calls changeVideoSize at once
        // when the surface already exists.
        this.displayView.addSurfaceCallback(new ISCMediaRecordView.SurfaceCallback() {
            @Override
            public void surfaceCreated() {
                // Reads the fields rather than fixed values, so a size set earlier by
                // changeVideoSize is applied again whenever the surface is recreated.
                changeVideoSize(SCMediaRecorder.this.videoWidth, SCMediaRecorder.this.videoHeight);
            }

            @Override
            public void surfaceChanged(int w, int h) {

            }

            @Override
            public void surfaceDestroyed() {

            }
        });
    }

    /**
     * 动态改变SurfaceView尺寸 <br />
     * update SurfaceView Size
     */
    private void updateSurfaceSize() {
        int width = this.displayView.getViewWidth();
        int height = this.displayView.getViewHeight();
        // Fits the video aspect ratio inside the view. For example, a 1080x1920 view with 720x1280
        // video keeps width 1080 and gets height 1080/0.5625 = 1920. A 1920x1080 view gets width
        // 1080*0.5625 = 607 and keeps height 1080.
        if (width > height) {
            width = (int) (height * (videoWidth / (double) videoHeight));
        } else {
            height = (int) (width / (videoWidth / (double) videoHeight));
        }
        // A zero result, for example from a view that has not been laid out yet, leaves the layout
        // and the preview size unchanged.
        if (width == 0 || height == 0) {
            return;
        }
        // Centered FrameLayout params match SCMediaRecordView, which places the SurfaceView inside
        // a FrameLayout.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.gravity = Gravity.CENTER;
        ((View) (this.displayView.getDisplayView())).setLayoutParams(lp);
        // Keeps the recorder's preview size equal to the view's new on-screen size.
        mRecorder.resizePreviewSize(lp.width, lp.height);
    }

    /**
     * 初始化录制器回调流程 <br />
     * Initialize the recorder callback flow
     */
    private void initRecorder() {
        // Each call gets a recorder instance for this context; reset destroys the previous one
        // before calling this again.
        mRecorder = AliyunRecorderCreator.getRecorderInstance(context);
        mRecorder.setVideoQuality(getAliVideoQuality());
        // GOP equals the frame rate, so at 30 fps this gives a key-frame interval of 30 frames.
        mRecorder.setGop(DEFAULT_FPS);
        mRecorder.setFocusMode(0);
        mRecorder.setBeautyStatus(false);
        mRecorder.setCamera(cameraPosition == ISCMediaRecorder.RecordCameraPosition.FRONT ? CameraType.FRONT : CameraType.BACK);
        // The name is appended with no separator, so this relies on videoCacheDirectory ending in
        // a separator, as the Builder's default path does.
        mRecorder.setOutputPath(videoCacheDirectory + "vlog");
        updateMediaInfo();
        // The cast requires the view's display view to be a SurfaceView.
        mRecorder.setDisplayView((SurfaceView) this.displayView.getDisplayView());
        mRecorder.setRecordCallback(new RecordCallback() {
            @Override
            public void onFinish(String outputPath) {

            }

            @Override
            public void onProgress(final long duration) {
                if (recordCallback != null) {
                    recordCallback.onRecordDurationProgress(duration);
                }
                // For example, startRecordingWithMaxDuration(15) sets 15000. When progress reaches
                // 15000, the limit is reset to -1 before stopping, so later progress callbacks do
                // not call stopRecording again.
                if (maxDuration != -1 && duration >= maxDuration) {
                    maxDuration = -1;
                    stopRecording();
                }
            }

            @Override
            public void onError(int errorCode) {
                SCMediaLog.loge(TAG, "onError " + errorCode);
                if (recordCallback != null) {
                    recordCallback.onRecordError();
                }
            }

            @Override
            public void onInitReady() {

            }

            @Override
            public void onMaxDuration() {

            }

            @Override
            public void onPictureBack(Bitmap bitmap) {

            }

            @Override
            public void onPictureDataBack(byte[] data) {

            }


            @Override
            public void onComplete(boolean validClip, final long clipDuration) {
                // Clip paths come from the recorder's clip manager; a null or empty list is
                // reported as a record error instead of a file.
                List<String> videoPathList = mRecorder.getClipManager().getVideoPathList();
                if (videoPathList == null || videoPathList.size() == 0) {
                    if (recordCallback != null) {
                        recordCallback.onRecordError();
                    }
                    return;
                }
                // The last path in the list is taken as the clip that just completed.
                final String recordFile = videoPathList.get(videoPathList.size() - 1);
                if (recordCallback != null) {
                    recordCallback.onStopRecording(recordFile, clipDuration);
                }
            }

            @Override
            public void onDrawReady() {
            }
        });

    }

    /**
     * 获取阿里云SDK视频质量
     *
     * @return VideoQuality
     */
    private VideoQuality getAliVideoQuality() {
        // Maps each quality level to the matching Aliyun level; any value not listed falls back to
        // SD, the same as MEDIUM.
        switch (videoQuality) {
            case VERYHIGHT:
                return VideoQuality.SSD;
            case HIGHT:
                return VideoQuality.HD;
            case MEDIUM:
                return VideoQuality.SD;
            case LOW:
                return VideoQuality.LD;
            case POOR:
                return VideoQuality.PD;
            case EXTRAPOOR:
                return VideoQuality.EPD;
        }
        return VideoQuality.SD;
    }

    @Override
    public void startPreview() {
        mRecorder.startPreview();
    }

    @Override
    public void stopPreview() {
        mRecorder.stopPreview();
    }

    @Override
    public void startRecordingWithMaxDuration(float duration) {
        // Converts seconds to milliseconds, e.g. 10.5 becomes 10500, to match the check in
        // onProgress.
        this.maxDuration = duration * 1000;
        mRecorder.startRecording();
    }

    @Override
    public void reset() {
        // The old recorder is stopped and released before a new one is created. changeVideoSize
        // then applies the size and preview dimensions to the new instance.
        if (mRecorder != null) {
            mRecorder.stopPreview();
            mRecorder.destroy();
        }
        initRecorder();
        changeVideoSize(videoWidth, videoHeight);
    }

    @Override
    public void startRecording() {
        // -1 means no duration limit
        this.maxDuration = -1;
        mRecorder.startRecording();
    }

    @Override
    public void stopRecording() {
        mRecorder.stopRecording();
    }

    @Override
    public void destroyRecorder() {
        // Only reset creates a replacement recorder after this.
        mRecorder.destroy();
    }

    @Override
    public void changeVideoSize(int videoWidth, int videoHeight) {
        // The fields are set first so that updateMediaInfo and updateSurfaceSize both use the new
        // size.
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        updateMediaInfo();
        updateSurfaceSize();
    }

    /**
     * 更新媒体信息 <br />
     * Update media info
     */
    private void updateMediaInfo() {
        mMediaInfo.setFps(DEFAULT_FPS);
        mMediaInfo.setVideoWidth(videoWidth);
        mMediaInfo.setVideoHeight(videoHeight);
        mMediaInfo.setVideoCodec(mVideoCodec);
        mRecorder.setMediaInfo(mMediaInfo);
    }

    @Override
    public void switchTorchMode(RecordTorchMode torchMode) {
        // Starts as OFF, so the light is turned off for any mode not matched below.
        FlashType flashType = FlashType.OFF;
        switch (torchMode) {
            case OFF:
                flashType = FlashType.OFF;
                break;
            case ON:
                flashType = FlashType.ON;
                break;
            case AUTO:
                flashType = FlashType.AUTO;
                break;
            case TORCH:
                flashType = FlashType.TORCH;
                break;
        }
        mRecorder.setLight(flashType);
    }

    @Override
    public void switchCamera() {
        mRecorder.switchCamera();
    }

    @Override
    public void applyFilter(BaseEffect effect) {
        // Only color filters are applied; any other effect type is ignored.
        if (effect instanceof EffectColorFilter) {
            String filterPath = ((EffectColorFilter) effect).getPath();
            EffectFilter effectFilter = new EffectFilter(filterPath);
            mRecorder.applyFilter(effectFilter);
        }
    }

    @Override
    public void deleteFilter(BaseEffect effect) {
        if (effect instanceof EffectColorFilter) {
            // Removal applies an EffectFilter with a null path instead of the effect's own path,
            // so whichever filter is active is replaced.
            EffectFilter effectFilter = new EffectFilter(null);
            mRecorder.applyFilter(effectFilter);
        }
    }

    /**
     * Collects settings for one recorder; build fills in defaults and creates the recorder with
     * the given context.
     */
    public static class Builder {
        private final static int DEFAULT_WIDTH = 720;
        private final static int DEFAULT_HEIGHT = 1280;
        private ISCMediaRecordCallback recordCallback;
        private ISCMediaRecordView displayView;
        /**
         * -1 marks the size as unset; build replaces any non-positive value with 720x1280.
         */
        private int videoWidth = -1, videoHeight = -1;
        private String videoCacheDirectory;
        /**
         * Left null, this selects the back camera, because initRecorder picks the front camera
         * only for FRONT.
         */
        private ISCMediaRecorder.RecordCameraPosition cameraPosition;
        private ISCMediaRecorder.RecordVideoQuality videoQuality = ISCMediaRecorder.RecordVideoQuality.MEDIUM;

        public Builder() {

        }

        /**
         * 设置视频缓存目录 <br />
         * Set video cache directory
         *
         * @param videoCacheDirectory videoCacheDirectory 自定义缓存路径 <br />
         *                            videoCacheDirectory Custom cache path
         * @return Builder
         */
        public Builder setVideoCacheDirectory(String videoCacheDirectory) {
            this.videoCacheDirectory = videoCacheDirectory;
            return this;
        }

        /**
         * 显示视图 <br />
         * @param displayView 显示视图 <br />
         *                    displayView Display view
         * @return Builder
         */
        public Builder setDisplayView(ISCMediaRecordView displayView) {
            this.displayView = displayView;
            return this;
        }

        /**
         * 设置视频尺寸 <br />
         * Set the video size
         *
         * @param videoWidth  视频宽扛 <br />
         *                    videoWidth Video width
         * @param videoHeight 视频高度 <br />
         *                    videoHeight video height
         * @return Builder
         */
        public Builder setVideoSize(int videoWidth, int videoHeight) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            return this;
        }

        /**
         * 设置视频质量 <br />
         * Set video quality
         *
         * @param videoQuality 视频质量 <br />
         *                     videoQuality视频质量 <br />
         * @return Builder
         * @see ISCMediaRecorder.RecordVideoQuality
         */
        public Builder setVideoQuality(ISCMediaRecorder.RecordVideoQuality videoQuality) {
            this.videoQuality = videoQuality;
            return this;
        }

        /**
         * 设置摄像头位置 <br />
         * Set the camera position
         *
         * @param cameraPosition 摄像头位置 <br />
         *                       cameraPosition摄像头位置 <br />
         * @return Builder
         * @see ISCMediaRecorder.RecordCameraPosition
         */
        public Builder setCameraPosition(ISCMediaRecorder.RecordCameraPosition cameraPosition) {
            this.cameraPosition = cameraPosition;
            return this;
        }

        /**
         * 设置录制回调接口 <br />
         * Set recorder callback interface
         *
         * @param recordCallback 录制回调接口
         * @return Builder
         */
        public Builder setRecordCallback(ISCMediaRecordCallback recordCallback) {
            this.recordCallback = recordCallback;
            return this;
        }

        /**
         * 构建 <br />
         * build
         *
         * @param context Android Context
         * @return ISCMediaRecorder
         */
        public ISCMediaRecorder build(Context context) {
            // A display view is required because the recorder casts it to a SurfaceView and
            // registers surface callbacks on it.
            if (displayView == null) {
                throw new IllegalArgumentException("displayView cannot be null");
            }
            if (videoCacheDirectory == null) {
                // Prefers the external cache directory and falls back to the internal cache when
                // it is null; the built path always ends with a separator.
                File externalCacheDir = context.getExternalCacheDir();
                if (externalCacheDir == null) {
                    externalCacheDir = context.getCacheDir();
                }
                videoCacheDirectory = externalCacheDir.getAbsolutePath() + File.separator + "scmedia" + File.separator + "record" + File.separator;
            }
            File recordCacheFolder = new File(videoCacheDirectory);
            if (!recordCacheFolder.exists()) {
                // mkdirs also creates any missing parent folders of the record directory.
                recordCacheFolder.mkdirs();
            }
            // Both values must be positive, or both are replaced; e.g. setVideoSize(720, 0) yields
            // 720x1280.
            if (videoWidth <= 0 || videoHeight <= 0) {
                videoWidth = DEFAULT_WIDTH;
                videoHeight = DEFAULT_HEIGHT;
            }
            return new SCMediaRecorder(context, videoWidth, videoHeight, videoQuality, cameraPosition, videoCacheDirectory, displayView, recordCallback);
        }
    }

}
