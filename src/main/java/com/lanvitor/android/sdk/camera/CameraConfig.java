package com.lanvitor.android.sdk.camera;

/**
 * The camera state handed to the tools when it changes: which camera (facing) is in use.
 */
public class CameraConfig {
    private final int mCameraFacing;

    /**
     * The facing is final, so a camera switch is described by a new CameraConfig.
     */
    public CameraConfig(int cameraFacing) {
        mCameraFacing = cameraFacing;
    }

    /**
     * android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT.
     */
    public int getCameraFacing() {
        return mCameraFacing;
    }
}
