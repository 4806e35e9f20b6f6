package com.lanvitor.android.sdk.camera.interfaces;

import android.hardware.Camera;

/**
 * What a CameraController reports to its view: each preview frame (NV21) and camera errors.
 */
public interface ICameraCallback {
    void onPreviewFrame(Camera camera, byte[] data, int previewWidth, int previewHeight, int rotation);

    /**
     * Carries no detail, so the cause of the error is not passed on.
     */
    void onCameraError();
}
