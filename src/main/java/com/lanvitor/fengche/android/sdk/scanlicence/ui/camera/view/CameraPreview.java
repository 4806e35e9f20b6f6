/*
 * A SurfaceView that owns the back camera through the legacy Camera API. Surface creation and
 * resumePreview open the camera on the action helper's worker thread, set continuous-picture
 * focus, picture size and display orientation, and start the preview. A pause stops the preview,
 * and surface destruction or detach releases the camera. isSurfaceCreated and the lock on this
 * view keep the worker thread's open in step with releases from the main thread. Taps refocus on
 * the touched point, and onTakePic captures a JPEG and hands it, with the crop frame, to the
 * helper, which reports back through the handler.
 */
package com.lanvitor.fengche.android.sdk.scanlicence.ui.camera.view;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.lanvitor.fengche.android.sdk.scanlicence.ui.camera.LicenceImageHandler;
import com.lanvitor.fengche.android.sdk.scanlicence.util.CameraUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = CameraPreview.class.getSimpleName();
    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera;
    private Handler mHandler;
    /**
     * This guards against starting the preview twice. It is set before the async open and cleared
     * on pause and on destroy, so resume starts the preview again.
     */
    private volatile boolean isSurfaceCreated = false;
    /**
     * Built in setHandler and null until then, so previewCamera depends on setHandler having run.
     */
    private ICameraAction mCameraActionHelper;


    /**
     * 功能描述：构造
     */
    public CameraPreview(Context context) {
        super(context);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * 功能描述：获取摄像头
     */
    public Camera getCamera() {

        // Any camera still held is released first so the device is not opened twice. Opening is
        // tried twice; after the second failure a permission message is posted and null is
        // returned.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }

        Camera camera;
        try {
            camera = Camera.open();
        } catch (Exception ex) {
            try {
                camera = Camera.open();
            } catch (Exception exc) {
                sendErrorInfo(mHandler,"请配置其摄像头权限");
                Log.e(TAG,ex.getMessage(), exc);
                camera = null;
            }
        }

        return camera;
    }

    /**
     * Posts the text as an error message; does nothing before setHandler has supplied a handler.
     */
    private void sendErrorInfo(Handler handler, String errorInfo) {
        if (handler == null) {
            return;
        }

        Message message = Message.obtain();
        message.what = LicenceImageHandler.MSG_HANDLE_ERROR_INFO;
        message.obj = errorInfo;
        handler.sendMessage(message);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The callback is registered on attach and kept when the surface goes, so a surface made
        // again on return from the background reaches previewCamera and destroyCamera.
        init(this.getContext());
    }

    /**
     * 功能描述：初始化SH
     */
    private void init(Context context) {
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
        mCameraActionHelper = new CameraActionImp(mHandler);
    }

    /**
     * 功能描述：闪光灯控制
     *
     * @param isOn 是否需要开启闪光
     */
    public void configLight(boolean isOn) {
        // FLASH_MODE_ON fires the flash during a capture rather than lighting a torch. With no
        // open camera the call is ignored.
        if (mCamera == null) {
            return;
        }

        Camera.Parameters mParameters = mCamera.getParameters();
        if (isOn) {
            mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        } else {
            mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        mCamera.setParameters(mParameters);
    }


    /**
     * 功能描述：单指点击时对焦
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only single-finger events on an open camera refocus, and focus errors are swallowed.
        // Returning true consumes every event, so later events of the gesture keep coming here.
        if (event.getPointerCount() == 1 && mCamera != null) {

            try {
                this.handleFocus(event, mCamera);
            } catch (Exception ignored) {
            }

        }
        return true;
    }

    private void handleFocus(MotionEvent event, @NonNull Camera camera) {
        int viewWidth = this.getWidth();
        int viewHeight = this.getHeight();
        // The tap point is mapped into a focus rectangle for the view's size. It becomes a single
        // focus area of weight 800 when the camera supports focus areas.
        Rect focusRect = CameraUtil.calculateCameraTapArea(event.getX(), event.getY(), 1f,
                viewWidth, viewHeight);
        camera.cancelAutoFocus();
        final Camera.Parameters parameters = camera.getParameters();
        if (parameters.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusAreas = new ArrayList<>();
            focusAreas.add(new Camera.Area(focusRect, 800));
            parameters.setFocusAreas(focusAreas);
        }

        try {

            List<String> supportedFocusModes = camera.getParameters().getSupportedFocusModes();
            if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters
                    .FOCUS_MODE_AUTO)) {
                // Where auto focus is supported, the current mode is saved and macro mode is set
                // for this focus pass. The saved mode is put back only if focusing succeeds.
                final String currentFocusMod = parameters.getFocusMode();
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                camera.setParameters(parameters);
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (success) {
                            Camera.Parameters params = camera.getParameters();
                            params.setFocusMode(currentFocusMod);
                            camera.setParameters(params);
                        }
                    }
                });
            }

        } catch (Exception e) {
            // If the focus pass fails, the camera is left in continuous-picture focus.
            Log.e("AutoFocus", e.getMessage());
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        destroyCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        previewCamera(holder);
    }

    /**
     * 预览摄像头*
     */
    public void resumePreview() {
        previewCamera(getHolder());
    }

    /**
     * 暂停预览摄像头*
     */
    public void onPausePreview() {
        // Clearing the flag lets the next resumePreview open the camera again; getCamera then
        // releases the instance held here.
        isSurfaceCreated = false;

        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * 功能描述：预览相机
     */
    private void previewCamera(final SurfaceHolder holder) {

        // The flag is set on the calling thread before the task is queued, so a second call made
        // while the open is pending returns early.
        if (isSurfaceCreated) {
            return;
        }
        isSurfaceCreated = true;

        mCameraActionHelper.executeTask(new Runnable() {
            @Override
            public void run() {
                // Opening blocks and runs on the worker thread. The flag is checked again under
                // the view's lock because a pause or destroy may have cleared it meanwhile; in
                // that case the new camera is released instead of kept. destroyCamera holds the
                // same lock, so it cannot run between this check and the assignment.
                final Camera camera = getCamera();
                synchronized (CameraPreview.this) {
                    if (!isSurfaceCreated) {
                        if (camera != null) {
                            camera.release();
                        }
                        return;
                    }
                    mCamera = camera;
                }
                try {

                    // Setup failures are only logged, and the camera stays assigned.
                    Camera.Parameters mParams = mCamera.getParameters();
                    Thread.sleep(100);
                    mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    CameraUtil.setPictureSize(mParams);

                    mCamera.setParameters(mParams);
                    mCamera.setDisplayOrientation(getDisplayOrientation());

                    mCamera.setPreviewDisplay(holder);
                    mCamera.startPreview();

                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    private int getDisplayOrientation() {
        int mDegrees = 0;
        WindowManager mWindowManager = (WindowManager) getContext().getSystemService
                (Context.WINDOW_SERVICE);
        Display mDisplay = mWindowManager.getDefaultDisplay();
        switch (mDisplay.getRotation()) {
            case Surface.ROTATION_0:
                mDegrees = 0;
                break;
            case Surface.ROTATION_90:
                mDegrees = 90;
                break;
            case Surface.ROTATION_180:
                mDegrees = 180;
                break;
            case Surface.ROTATION_270:
                mDegrees = 270;
                break;
            default:
                break;
        }

        Camera.CameraInfo mInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, mInfo);
        Log.e(TAG, "cameraInfo:" + String.valueOf(mInfo.orientation) + " degree:" + mDegrees);
        // Sensor orientation minus screen rotation, kept within 0 to 359. With a sensor at 90
        // degrees, ROTATION_0 gives 90 and ROTATION_90 gives (90 - 90 + 360) % 360 = 0.
        return (mInfo.orientation - mDegrees + 360) % 360;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Reapplies the orientation when the surface changes, for example after a rotation.
        if (mCamera != null) {
            mCamera.setDisplayOrientation(getDisplayOrientation());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        destroyCamera();
    }


    /**
     * 功能描述：销毁摄像头资源
     */
    private synchronized void destroyCamera() {

        // Clearing the flag first makes a pending open release its camera instead of keeping it.
        isSurfaceCreated = false;
        if (mCamera == null) {
            return;
        }
        try {
            if (mCamera != null) {
                mCamera.cancelAutoFocus();
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }


    /**
     * 功能描述：拍照后保存、裁剪并识别图片
     */
    public void onTakePic(final int width, final int height, final int cropWidth,
                          final int cropHeight, final int left, final int top) {

        try {
            // takePicture leaves the preview stopped. If there is a file to write, the started
            // flag is cleared so a later resume reopens the camera, and the helper saves, crops
            // and recognizes the JPEG bytes. If there is no file, or the call throws, the preview
            // is restarted on the camera still held.
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {

                    File outputPicFile = CameraUtil.getOutputPicFile(getContext());
                    if (outputPicFile != null) {
                        Log.d(TAG, outputPicFile.getAbsolutePath());
                        onPausePreview();
                        mCameraActionHelper.saveThenRecPhoto(data, outputPicFile, width, height,
                                cropWidth, cropHeight, left, top);
                    } else {
                        previewCamera();
                    }

                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            previewCamera();
        }
    }


    /**
     * 预览摄像头
     */
    private void previewCamera() {

        // Restarts the preview on the current camera without reopening it or changing
        // isSurfaceCreated.
        if (mCamera != null) {
            try {
                mCamera.startPreview();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }
}
