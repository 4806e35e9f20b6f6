package com.lanvitor.android.sdk.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

/**
 * Stand-in for the phone's camera under Robolectric (a test shadow of android.hardware.Camera):
 * a back camera (sensor at 90 degrees) and a front one (270) with 640x360 and 640x480 preview and
 * picture sizes; takePicture hands over the JPEG the test gives (sPicture), and the test delivers
 * preview frames (frame) and the preview surface (surfaceReady) as the hardware would.
 */
@Implements(Camera.class)
public class CameraDevice extends ShadowCamera {
    public static byte[] sPicture;
    static Camera sOpen;

    @RealObject
    private Camera mRealCamera;
    private boolean mSized;

    static void install() {
        sPicture = null;
        sOpen = null;
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, front);
    }

    @Override
    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (!mSized) {
            mSized = true;
            parameters.set("preview-size-values", "640x360,640x480");
            parameters.set("picture-size-values", "640x360,640x480");
            parameters.set("video-size-values", "640x360,640x480");
        }
        return parameters;
    }

    @Override
    @Implementation
    protected void startPreview() {
        super.startPreview();
        sOpen = mRealCamera;
    }

    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (jpeg != null) {
            jpeg.onPictureTaken(sPicture, mRealCamera);
        }
    }

    /**
     * The preview surface of the screen's CameraView becomes available, as the display does once
     * the view is shown.
     */
    static void surfaceReady(Activity activity, int width, int height) {
        CameraView cameraView = activity.findViewById(R.id.camera_view);
        TextureView textureView = (TextureView) cameraView.getChildAt(0);
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), width, height);
        ShadowLooper.idleMainLooper();
    }

    /**
     * One NV21 preview frame from the open camera.
     */
    static void frame(byte[] nv21) {
        shadowOf(sOpen).invokePreviewCallback(nv21);
    }
}
