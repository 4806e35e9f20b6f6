/*
 * Drives the legacy android.hardware.Camera API for BaseCameraController. openCamera picks preview
 * and picture sizes from the supported lists and applies format, flash, focus and display
 * rotation. startPreview then queues three NV21 frame buffers, binds the TextureView's
 * SurfaceTexture and starts the preview; frames come back through onPreviewFrame and are forwarded
 * to mCameraCallback. stopCamera releases the device and nulls mCamera, so toggleCamera,
 * setPreviewParameters and restartCamera rebuild the session by calling stopCamera and then
 * startCamera. takePicture decodes the JPEG with downsampling, turns landscape images to portrait,
 * hands the bitmap on and resumes the preview, while mIsTaking blocks overlapping captures.
 */
package com.lanvitor.android.sdk.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.lanvitor.android.sdk.camera.views.TextureCameraPreview;

import java.util.List;

public class Camera1 extends BaseCameraController {
    /**
     * Null means no camera is open; stopCamera sets it back to null so that startPreview reopens
     * through openCamera.
     */
    private Camera mCamera;       // 持有的相机管理类实例

    /**
     * Created lazily by getMediaRecorder. stopCamera cancels its recording before the camera is
     * released, and startCamera rebinds it to the new camera when it is not recording.
     */
    private VideoRecorder videoRecorder;

    /**
     * Kept across reopenings. openCamera applies it to the back camera only, and the front camera
     * is always forced off.
     */
    private String mFlashMode = Camera.Parameters.FLASH_MODE_OFF; // 控制闪光灯关
    /**
     * Set in openCamera. It sizes the NV21 buffers (width * height * 3 / 2 bytes) and feeds the
     * 16:9 test in resetPreviewMatrix; it stays 0 until a camera has been opened.
     */
    private int mPreviewWidth;    // 声明预览界面的宽度
    private int mPreviewHeight;    // 声明预览界面的高度
    /**
     * decodeBitmap reads these to choose the JPEG sample size, rather than the decoded bounds.
     */
    private int mPictureWidth;    // 声明拍照图片的宽度
    private int mPictureHeight;    // 声明拍照图片的高度
    /**
     * Computed on the first open and then reused by every later open and startPreview, because
     * nothing resets it to -1.
     */
    private int orientation = -1; // -1 表示尚未计算显示方向

    @SuppressWarnings("deprecation")
    public Camera1(Activity activity) {
        super(activity);
    }

    @Override
    @SuppressWarnings("deprecation")
    void openCamera() {
        super.openCamera();
        try {
            if (mCamera == null) {
                // An already open camera is reused. A failure to open throws into the catch below,
                // which reports onCameraError instead of rethrowing.
                mCamera = Camera.open(mCameraId);  // 打开当前选择的摄像头
            }
            mCamera.setErrorCallback(this);
            Camera.Parameters params = mCamera.getParameters();
            if (params != null) {
                // mTargetSize must be set before the first open. An empty size list makes the
                // chooser return null, and the resulting exception ends in onCameraError.
                Size size = getCameraPreferredResolution(params.getSupportedPreviewSizes(), mTargetSize);
                mPreviewWidth = size.width;
                mPreviewHeight = size.height;

                // NV21 uses 12 bits per pixel, which matches the w*h*3/2 buffers queued in
                // startPreview and onPreviewFrame.
                params.setPreviewFormat(ImageFormat.NV21);
                params.setPreviewSize(mPreviewWidth, mPreviewHeight);
                if (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    //前置摄像头不开闪光灯
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                } else {
                    params.setFlashMode(mFlashMode);       // 根据Flash是否打开
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);  // 设备自动调焦模式
                }

                // The picture size targets the chosen preview size so the photo keeps its aspect
                // ratio. For example, a 1280x720 preview takes a 1280x720 picture when one exists,
                // otherwise the nearest larger 16:9 picture size.
                Size tSize = getCameraPreferredResolution(params.getSupportedPictureSizes(), new Size(mPreviewWidth, mPreviewHeight));
                mPictureWidth = tSize.width;
                mPictureHeight = tSize.height;
                params.setPictureSize(tSize.width, tSize.height);
                mCamera.setParameters(params);
            }

            //调整显示的方向 正后摄像头由于像机结构旋转90*；但是前向摄像头正像的顺时针纠正旋转90
            if (orientation == -1) {
                orientation = getOrientation();
            }
            mCamera.setDisplayOrientation(orientation);
        } catch (Exception e) {
            // Errors in opening or in parameter setup are only reported; mCamera may stay open
            // after a failure here.
            if (mCameraCallback != null) {
                mCameraCallback.onCameraError();
            }
            e.printStackTrace();
        }
    }

    /**
     * Search order: exact match, then the larger size with the same ratio whose area is closest,
     * then the first size with that ratio in list order. When no size shares the ratio, the first
     * size in list order is returned.
     */
    private Size getCameraPreferredResolution(List<Camera.Size> sizes, Size targetSize) {
        Size selectedSize = null;
        int targetWidth = targetSize.width;
        int targetHeight = targetSize.height;
        for (Camera.Size size : sizes) {
            if (size.width == targetWidth && size.height == targetHeight) {
                selectedSize = new Size(size.width, size.height);
                break;
            }
        }
        if (selectedSize == null) {
            // Only read after the first candidate has set it, so the starting 0 never wins a
            // comparison.
            int newMinimumValue = 0;
            for (Camera.Size size : sizes) {
                // The ratios must be exactly equal as floats, and the width must be strictly
                // larger. Example: target 1280x720 with {1920x1080, 2560x1440, 640x360} gives area
                // differences 1152000 and 2764800, so 1920x1080 is chosen; 640x360 is skipped as
                // smaller.
                if (Float.compare((float) targetWidth / targetHeight, (float) size.width / size.height) == 0 && size.width > targetWidth) {
                    if (selectedSize == null) {
                        selectedSize = new Size(size.width, size.height);
                        newMinimumValue = Math.abs((size.width * size.height) - (targetWidth * targetHeight));
                    } else {
                        int diff = Math.abs((size.width * size.height) - (targetWidth * targetHeight));
                        if (diff < newMinimumValue) {
                            selectedSize = new Size(size.width, size.height);
                            newMinimumValue = diff;
                        }
                    }
                }
            }
            if (selectedSize == null) {
                for (Camera.Size size : sizes) {
                    // This fallback accepts same-ratio sizes that are smaller than the target.
                    if (Float.compare((float) targetWidth / targetHeight, (float) size.width / size.height) == 0) {
                        selectedSize = new Size(size.width, size.height);
                        break;
                    }
                }
            }
        }
        // An empty list falls through to null.
        if (selectedSize == null && !sizes.isEmpty()) {
            selectedSize = new Size(sizes.get(0).width, sizes.get(0).height);
        }
        return selectedSize;
    }


    @Override
    public void toggleCamera() {
        super.toggleCamera();
        // The id flips between back and front. When no camera is open, the new id takes effect on
        // the next open.
        mCameraId = (mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;

        if (mCamera != null) {
            /**
             * 1, 停止摄像机
             * 2, 开启摄像机
             */
            stopCamera();
            startCamera();
        }
    }

    @Override
    public void setPreviewParameters(boolean isFront, Size targetSize) {
        // Stored for the next open; if a camera is open, the stop/start below applies the new
        // values right away.
        mTargetSize = targetSize;
        mCameraId = isFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        if (mCamera != null) {
            /**
             * 1, 停止摄像机
             * 2, 开启摄像机
             */
            stopCamera();
            startCamera();
        }
    }

    @Override
    public void startPreview(TextureView tv) {
        super.startPreview(tv);
        if (mCamera == null) {
            openCamera();
        }

        if (mCamera != null && tv != null) {
            try {
                // Three buffers let the camera fill one while the callback still holds others. For
                // 1280x720 each is 1280*720*3/2 = 1382400 bytes.
                mCamera.addCallbackBuffer(new byte[mPreviewWidth * mPreviewHeight * 3 / 2]);
                mCamera.addCallbackBuffer(new byte[mPreviewWidth * mPreviewHeight * 3 / 2]);
                mCamera.addCallbackBuffer(new byte[mPreviewWidth * mPreviewHeight * 3 / 2]);
                mCamera.setPreviewCallbackWithBuffer(this);  //此处注销则不回调onPreviewFrame
                mCamera.setPreviewTexture(tv.getSurfaceTexture());  // 其次设置TextureView
                // Orientation is applied again because startPreview can run without a fresh
                // openCamera.
                mCamera.setDisplayOrientation(orientation);
                mCamera.startPreview();    //最后相机开始预览 启动相机工作
                // Only the back camera gets FOCUS_MODE_AUTO in openCamera, so only it starts an
                // autofocus here.
                if (mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) { // 开启预览之后开始自动聚焦
                    mCamera.autoFocus(this);
                }
            } catch (Exception e) {
                if (mCameraCallback != null) {
                    mCameraCallback.onCameraError();
                }
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void stopCamera() {
        super.stopCamera();
        // The flags are cleared even when no camera is open, so a new session does not stay locked
        // in a capture or focus state.
        mIsAutoFocusing = false;
        mIsTaking = false;
        if (mCamera == null) {
            return;
        }
        if (videoRecorder != null) {
            // The recording is cancelled first because the recorder was bound to the camera that
            // is about to be released.
            videoRecorder.cancelRecord();
        }
        try {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview(); // 首先预览停止
            mCamera.release();    // 释放相机占用资源
            mCamera = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void startCamera() {
        super.startCamera();
        // Nothing opens until the preview surface is ready and the preview is a
        // TextureCameraPreview.
        if (mPreview.isReady() && mPreview instanceof TextureCameraPreview) {
            TextureView textureView = ((TextureCameraPreview) mPreview).getView();
            startPreview(((TextureCameraPreview) mPreview).getView());
            // The transform is recomputed after the open because the preview size may have
            // changed.
            resetPreviewMatrix(textureView);

            if (videoRecorder != null && !videoRecorder.isRecord()) {
                // Rebinds the recorder to the newly opened camera, but never during an active
                // recording.
                videoRecorder.resetMediaRecorder(mCamera);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void restartCamera() {
        super.restartCamera();
        if (mCamera == null) {
            startCamera();
        } else {
            stopCamera();
            startCamera();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void takePicture(final CameraController.CameraTakePictureListener cameraTakePictureListener) {
        if (mCamera != null && !mIsTaking) {
            // Any focus in progress is cancelled before the shot.
            mCamera.cancelAutoFocus();
            // Set before capture and cleared in both callback branches; while it is true, further
            // calls do nothing.
            mIsTaking = true;
            // Only the JPEG callback is given, with no shutter or raw callback.
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] bytes, Camera camera) {
                    if (cameraTakePictureListener != null) {
                        Bitmap bitmap = decodeBitmap(bytes);
                        // Only landscape bitmaps are turned. After the 90-degree rotation, the
                        // front camera also gets a y scale of -1 to undo its mirroring.
                        if (bitmap.getWidth() > bitmap.getHeight()) {
                            Matrix matrix = new Matrix();
                            //竖屏下摄像头成像相对屏幕旋转90度
                            matrix.setRotate(90f);
                            //前向摄像头解析出来的图像为镜像，所以需要翻转
                            if (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                matrix.postScale(1f, -1f);
                            }
                            // The result swaps width and height; for example 1280x960 becomes
                            // 960x1280.
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                        }
                        cameraTakePictureListener.onPictureTaken(bitmap);
                        if (mCamera != null) {
                            // Camera.takePicture stops the preview, so it is restarted after the
                            // result has been handed on.
                            mCamera.startPreview();
                        }
                        mIsTaking = false;
                    } else {
                        if (mCamera != null) {
                            mCamera.startPreview();
                        }
                        mIsTaking = false;
                    }
                }
            });
        }
    }

    private Bitmap decodeBitmap(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The request is 960 wide by 1280 high, measured against the stored picture size.
        options.inSampleSize = calculateInSampleSize(mPictureWidth, mPictureHeight, 960, 1280);
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }


    /**
     * Doubles the sample size only while both half dimensions stay above the request. Example:
     * 4160x3120 against 960x1280 gives halves 2080 and 1560; at 1 both exceed the request, so the
     * size becomes 2, and 1560/2 = 780 ends the loop, returning 2.
     */
    private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    @Override
    public void onSurfaceChanged() {
        super.onSurfaceChanged();
        //防拉伸提供自己的
        if (mPreview instanceof TextureCameraPreview) {
            // The anti-stretch transform must follow every change in surface size.
            resetPreviewMatrix(((TextureCameraPreview) mPreview).getView());
        }
    }

    private void resetPreviewMatrix(TextureView tv) {
        float sw;
        float sh;
        // Example for a portrait surface of 1080x2160 with target 1280x720: sw = 1080*1280/720 =
        // 1920 and sh = 2160, so per = 0.889 and compared is -1.
        Size ss = mPreview.getSurfaceSize();
        //如果是竖屏，因为surfaceview默认不会处理，所以需要校正 如果是横屏，
        // 因为成像一般与竖屏竖过来90°，按公式进行校正
        if (ss.width > ss.height) {
            // A landscape surface uses the target width scaled by the surface height to width
            // ratio.
            sw = ss.height * 1.0f * mTargetSize.width / ss.width;
            sh = mTargetSize.height;
        } else {
            sw = ss.width * 1.0f * mTargetSize.width / mTargetSize.height;
            sh = ss.height;
        }
        float per = sw / sh;
        int compared = Float.compare(per, 1.0f);
        // Example: a 1080x1920 surface with a 1280x720 target gives sw = sh = 1920, so no
        // transform is set.
        if (compared == 0) {
            //如果拉伸程度一样,不需要转换
            return;
        }
        Matrix matrix = new Matrix();
        // Integer division makes this an approximate 16:9 test; for 1280x720, 80 == 80.
        if ((mPreviewWidth / 16) == (mPreviewHeight / 9)) {
            if (compared == 1) {
                //超过4：3，需要处理高，否则上下不会撑满
                matrix.setScale(1.0f, per, ss.width / 2, 0);
            } else {
                // Continuing the 1080x2160 example, per becomes 1.125, scaled evenly about the
                // surface centre.
                per = 1 / per;
                matrix.setScale(per, per, ss.width / 2, ss.height / 2);
            }
        } else {
            if (ss.width > ss.height) {
                // Non-16:9 previews stretch only one axis: width on landscape surfaces, height on
                // portrait ones.
                matrix.setScale(per, 1.0f, 0, ss.height / 2);
            } else {
                matrix.setScale(1.0f, per, ss.width / 2, 0);
            }
        }
        tv.setTransform(matrix);
    }

    /**
     * Restarts focus, cancelling any focus still running first; mIsAutoFocusing is cleared in
     * onAutoFocus. Exceptions are swallowed.
     */
    public void autoFocus() {
        try {
            if (mIsAutoFocusing) {
                mCamera.cancelAutoFocus();
            }
            if (mCamera != null) {
                mIsAutoFocusing = true;
                mCamera.autoFocus(this);
            }
        } catch (Exception e) {
            //do nothing
        }
    }

    @Override
    public void handleFocus(View view, MotionEvent motionEvent) {
        // The touch position is ignored and a plain autofocus is run.
        autoFocus();
    }

    /**
     * Convert touch position x:y to {@link Camera.Area} position -1000:-1000
     * to 1000:1000.
     *
     * @param coefficient if different from 1, it will be multiply by this to
     *                    enlarge or narrow the area. 1f == same.
     */
    private static Rect calculateCameraTapArea(float x, float y, float coefficient, int width, int
            height) {
        // Example: x=540, y=960 on a 1080x1920 view with coefficient 1 gives centre (0,0) and the
        // rect (-100,-100,100,100). Near an edge, clamping to ±1000 shrinks the area.
        float focusAreaSize = 200;
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
        int centerX = (int) (x / width * 2000 - 1000);
        int centerY = (int) (y / height * 2000 - 1000);
        int halfSize = areaSize / 2;
        RectF rectF = new RectF(clamp(centerX - halfSize, -1000, 1000), clamp(centerY - halfSize, -1000, 1000),
                clamp(centerX + halfSize, -1000, 1000), clamp(centerY + halfSize, -1000, 1000));

        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round
                (rectF.right), Math.round(rectF.bottom));
    }

    private static int clamp(int x, int min, int max) {
        if (x > max)
            return max;
        if (x < min)
            return min;
        return x;
    }

    @Override
    public Size getPreviewSize() {
        // Reads 0x0 until a camera has been opened.
        return new Size(mPreviewWidth, mPreviewHeight);
    }

    @Override
    public Size getSurfaceSize() {
        return mPreview.getSurfaceSize();
    }

    @Override
    public boolean isFacingFront() {
        return mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public String getFlashMode() {
        return mFlashMode;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setFlashMode(String mode) {
        super.setFlashMode(mode);
        mFlashMode = mode;
        // The front camera is skipped here; the stored mode is applied when the back camera is
        // next opened.
        if (mCamera != null && mCameraId != Camera.CameraInfo.CAMERA_FACING_FRONT) {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        }
    }

    @Override
    public VideoRecorderController getMediaRecorder() {
        // The recorder is created once, then rebound to the current mCamera whenever hasReady
        // reports false.
        if (videoRecorder == null) {
            videoRecorder = new VideoRecorder();
        }
        if (!videoRecorder.hasReady()) {
            videoRecorder.resetMediaRecorder(mCamera);
        }
        return videoRecorder;
    }

    @Override
    public void onAutoFocus(boolean b, Camera camera) {
        super.onAutoFocus(b, camera);
        // Cleared so that the next autoFocus call does not cancel a focus that has already
        // finished.
        mIsAutoFocusing = false;
    }

    @Override
    public void onError(int i, Camera camera) {
        super.onError(i, camera);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        super.onPreviewFrame(data, camera);
        if (data==null){
            //data为null的时候重新添加buffer队列，否则将不会继续回调
            camera.addCallbackBuffer(new byte[mPreviewWidth * mPreviewHeight * 3 / 2]);
            return;
        }
        if (mCameraCallback != null) {
            // Each frame carries the preview size and camera id so the receiver can read the NV21
            // layout.
            mCameraCallback.onPreviewFrame(camera, data, mPreviewWidth, mPreviewHeight, mCameraId);
        }
    }

    /**
     * Example: a back sensor at 90 with display rotation 0 gives 90. A front sensor at 270 gives
     * (270+0)%360 = 270, then (360-270)%360 = 90. An unknown rotation value leaves degrees at 0.
     */
    private int getOrientation() {
        int rotation = mActivity.getWindowManager().getDefaultDisplay()
                .getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        if (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * Expected to be a fraction from 0 to 1 of the maximum zoom; zoomCamera does not clamp it.
     */
    private float mZoomValue=0.0f;
    @Override
    public void zoomCamera(float value){
        // Stored before the support check, so getOldValue returns the last request even when zoom
        // is unsupported.
        mZoomValue=value;
        Camera.Parameters params = mCamera.getParameters();
        //先判断是否支持zoom
        if(!params.isZoomSupported())return;
        int maxZoom = params.getMaxZoom();
        // Example: 0.5 with maxZoom 99 gives zoom step 49, because the cast truncates.
        params.setZoom((int)(mZoomValue * maxZoom));
        mCamera.setParameters(params);

    }

    public float getOldValue() {
        return mZoomValue;
    }
}
