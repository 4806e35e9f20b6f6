/*
 * Camera controller that forwards each lifecycle and camera event to registered CameraLifecycle
 * listeners, calling them in the order they were registered. It implements Camera's preview, error
 * and autofocus callbacks, so one instance can be passed to the camera for all three and pass
 * frames, errors and focus results on to the same listeners. Except for onSurfaceAvailable, these
 * overrides only notify listeners and do not call the CameraController implementations.
 */
package com.lanvitor.android.sdk.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCameraController extends CameraController
        implements Camera.PreviewCallback, Camera.ErrorCallback, Camera.AutoFocusCallback {

    public BaseCameraController(Activity activity) {
        super(activity);
    }

    /**
     * Kept in registration order; a listener registered twice is notified twice.
     */
    private List<CameraLifecycle> lifecycles = new ArrayList<>();

    /**
     * 注册相机生命周期监听
     */
    public void registerCameraLifecycle(CameraLifecycle cameraCallback) {
        // A null listener is ignored, so the loops below never meet a null entry.
        if (cameraCallback != null) {
            lifecycles.add(cameraCallback);
        }
    }

    @Override
    void openCamera() {
        for (CameraLifecycle cameraCallback : lifecycles) {
            cameraCallback.onOpenCamera();
        }
    }

    @Override
    public void toggleCamera() {
        for (CameraLifecycle cameraCallback : lifecycles) {
            // Passes mCameraId as it is at the time of the call, because this override does not
            // change it itself.
            cameraCallback.onSwitchCamera(mCameraId);
        }
    }

    @Override
    public void startPreview(TextureView surfaceTexture) {
        for (CameraLifecycle cameraCallback : lifecycles) {
            cameraCallback.onStartPreview(surfaceTexture);
        }
    }

    @Override
    public void stopCamera() {
        for (CameraLifecycle cameraCallback : lifecycles) {
            cameraCallback.onStopCamera();
        }
    }

    @Override
    public void startCamera() {
        for (CameraLifecycle cameraCallback : lifecycles) {
            cameraCallback.onStartCamera();
        }
    }

    @Override
    public void restartCamera() {
        for (CameraLifecycle cameraCallback : lifecycles) {
            cameraCallback.onRestartCamera();
        }
    }

    @Override
    public void setFlashMode(String mode) {
        for (CameraLifecycle cameraCallback : lifecycles) {
            cameraCallback.onSwitchFlashMode(mode);
        }
    }

    @Override
    public void onSurfaceAvailable(int width, int height) {
        // The base class handles the surface first, so listeners see any state it sets up.
        super.onSurfaceAvailable(width, height);
        for (CameraLifecycle cameraCallback : lifecycles) {
            cameraCallback.onSurfaceAvailable(width, height);
        }
    }

    @Override
    public void onSurfaceChanged() {
        for (CameraLifecycle cameraCallback : lifecycles) {
            cameraCallback.onSurfaceChanged();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        for (CameraLifecycle cameraCallback : lifecycles) {
            cameraCallback.onPreviewFrame(data, camera);
        }
    }

    @Override
    public void onError(int error, Camera camera) {
        for (CameraLifecycle cameraCallback : lifecycles) {
            cameraCallback.onError(error, camera);
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        for (CameraLifecycle cameraCallback : lifecycles) {
            cameraCallback.onAutoFocus(success, camera);
        }
    }

    @Override
    public void zoomCamera(float zoom) {
        for (CameraLifecycle cameraCallback : lifecycles) {
            cameraCallback.onZoomCamera(zoom);
        }
    }

    @Override
    public void release() {
        // Listeners are notified but stay registered after release.
        for (CameraLifecycle cameraCallback : lifecycles) {
            cameraCallback.onRelease();
        }
    }
}
