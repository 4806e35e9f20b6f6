package com.lanvitor.android.sdk.camera;

import android.hardware.Camera;
import android.view.TextureView;

/**
 * Listener told of every action and callback of a BaseCameraController.
 */
public interface CameraLifecycle {
    void onOpenCamera();

    void onSwitchCamera(int cameraId);

    void onStartPreview(TextureView textureView);

    void onStopCamera();

    void onStartCamera();

    void onRestartCamera();

    void onSwitchFlashMode(String mode);

    void onSurfaceAvailable(int width, int height);

    void onSurfaceChanged();

    /**
     * These three take the same parameters as the matching android.hardware.Camera callbacks:
     * PreviewCallback, ErrorCallback and AutoFocusCallback.
     */
    void onPreviewFrame(byte[] data, Camera camera);

    void onError(int error, Camera camera);

    void onAutoFocus(boolean success, Camera camera);

    void onZoomCamera(float zoom);

    void onRelease();
}
