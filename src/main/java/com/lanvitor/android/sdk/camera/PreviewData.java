package com.lanvitor.android.sdk.camera;

import android.graphics.Rect;
import android.hardware.Camera;

/**
 * One NV21 preview frame, with the mask area in frame coordinates that the plugin should read.
 */
public class PreviewData {
    /**
     * The array is kept as given, not copied. An NV21 frame holds width*height*3/2 bytes, for
     * example 1,382,400 for 1280x720.
     */
    private final byte[] mYuvData;
    private final int mPreviewWidth;
    private final int mPreviewHeight;
    private final int mCameraId;
    /**
     * The only mutable field. It is null until setRect.
     */
    private Rect mRect;

    /**
     * @param cameraId the camera the frame comes from (the preview callbacks pass it as rotation)
     */
    public PreviewData(byte[] yuvData, int previewWidth, int previewHeight, int cameraId) {
        mYuvData = yuvData;
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
        mCameraId = cameraId;
    }

    public byte[] getYuvData() {
        return mYuvData;
    }

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    public boolean isFacingFront() {
        return mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public Rect getRect() {
        return mRect;
    }

    public void setRect(Rect rect) {
        mRect = rect;
    }
}
