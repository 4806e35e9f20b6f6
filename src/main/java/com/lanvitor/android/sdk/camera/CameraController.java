package com.lanvitor.android.sdk.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.lanvitor.android.sdk.camera.interfaces.ICameraCallback;
import com.lanvitor.android.sdk.camera.views.CameraPreview;

/**
 * Drives one camera for a screen: open, preview on the bound CameraPreview, pictures, flash,
 * zoom and recording. The preview surface tells it when it can start (SurfaceCallback).
 */
public abstract class CameraController implements CameraPreview.SurfaceCallback {

    protected final Activity mActivity;
    /**
     * The back camera until setPreviewParameters changes it.
     */
    protected int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * The wanted size, not a guaranteed one. It stays 1280x720 until setPreviewParameters replaces
     * it.
     */
    protected Size mTargetSize = new Size(1280, 720);
    protected ICameraCallback mCameraCallback;
    protected CameraPreview mPreview;
    protected boolean mIsAutoFocusing;
    protected boolean mIsTaking;

    public CameraController(Activity activity) {
        mActivity = activity;
    }

    /**
     * Package-private and abstract, so only classes in this package can extend CameraController.
     */
    abstract void openCamera();

    public abstract void toggleCamera();

    public abstract void startPreview(TextureView textureView);

    public abstract void stopCamera();

    public abstract void startCamera();

    public abstract void restartCamera();

    public abstract void setFlashMode(String mode);

    public abstract String getFlashMode();

    public abstract void zoomCamera(float zoom);

    public abstract void release();

    /**
     * Sets the camera facing and the wanted preview size; they apply at the next open.
     */
    public abstract void setPreviewParameters(boolean isFront, Size targetSize);

    public abstract void takePicture(CameraTakePictureListener listener);

    public abstract void handleFocus(View view, MotionEvent motionEvent);

    public abstract Size getPreviewSize();

    public abstract Size getSurfaceSize();

    public abstract boolean isFacingFront();

    public abstract VideoRecorderController getMediaRecorder();

    /**
     * The preview surface is ready, so the camera can start on it.
     */
    @Override
    public void onSurfaceAvailable(int width, int height) {
        // The width and height are ignored. A subclass that overrides this has to start the camera
        // itself or call super.
        startCamera();
    }

    public void setPreview(CameraPreview preview) {
        mPreview = preview;
    }

    public void setCameraCallback(ICameraCallback cameraCallback) {
        mCameraCallback = cameraCallback;
    }

    public interface CameraTakePictureListener {
        void onPictureTaken(Bitmap bitmap);
    }
}
