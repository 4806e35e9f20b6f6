/*
 * A FrameLayout that builds a Camera1 controller and a TextureCameraPreview bound to it, then
 * hands raw preview frames to one of two listener modes. Frames come in through
 * CameraCallback.onPreviewFrame. The sync listener is called on the camera callback thread, and
 * the buffer goes back to the camera as soon as it returns. The async listener runs on a
 * HandlerThread and handles one frame at a time; frames that arrive while one is being handled, or
 * while mNeedPreviewCallback is false, are dropped. The host must call start() and stop() from its
 * lifecycle and destroy() to end the worker thread.
 */
package com.lanvitor.android.sdk.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvitor.android.sdk.camera.interfaces.ICameraCallback;
import com.lanvitor.android.sdk.camera.views.CameraPreview;
import com.lanvitor.android.sdk.camera.views.TextureCameraPreview;

/**
 * 包含了Preview只提供回调的CameraView,封装调用方式的差别(其实就是封装CameraController的差别)
 */
public class CameraView extends FrameLayout {

    //----Camera Control
    private CameraController mCameraController;
    /**
     * Preview hosted in this view; the controller is given it in initCameraControllerAndPreview.
     */
    private CameraPreview mCameraPreview;
    private ICameraCallback mCameraCallback;

    //----Preview Listener----
    private PreviewListener mSyncPreviewListener;
    private PreviewListener mAsyncPreviewListener;

    //----Handler线程----
    private HandlerThread mDetectThread;
    private Handler mDetectHandler;
    /**
     * True from the moment a frame is posted to the worker until the listener returns on that
     * thread; while true, new async frames are dropped.
     */
    private boolean mIsAsycnComputing = false;
    /**
     * Only the async path reads this flag; the sync listener gets every frame whatever its value.
     */
    private boolean mNeedPreviewCallback = true; // 为了暂停onPreviewFrame的调用



    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {

        initCameraControllerAndPreview();
    }



    private void initCameraControllerAndPreview() {

        // The context is cast to Activity, so this view must be created with an Activity context
        // or construction throws.
        mCameraController = new Camera1((Activity) getContext());

        // The controller is created first because the preview constructor receives it, and the
        // preview is then bound back to the controller.
        mCameraPreview = new TextureCameraPreview(getContext(), this, mCameraController);
        // 绑定CameraPreview
        mCameraController.setPreview(mCameraPreview);
        // 设置ICameraCallback
        mCameraCallback = new CameraCallback();
        mCameraController.setCameraCallback(mCameraCallback);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // TODO - 这个地方还没有处理
    }

    /**
     * CameraController，用来管理Camera初始化，拍照、录像
     *
     * @return
     */
    public CameraController getCameraController() {
        return mCameraController;
    }

    /**
     * 必须手动在onStop中来就关闭相机
     */
    public void stop() {
        if (mCameraController != null) {
            mCameraController.stopCamera();
        }
    }

    /**
     * 必须手动在onStart / onResume中来启动相机
     */
    public void start() {
        if (mCameraController != null) {
            mCameraController.startCamera();
        }
    }

    //==================对外方法=====================

    /**
     * 支持 同步/异步 方式回调 ，一次性只能用其中一种方式
     * @param listener setSyncPreviewListener, setAsyncPreviewListener只能调用一个
     */
    public void setSyncPreviewListener(PreviewListener listener) {
        // The worker thread is stopped and joined before the async listener is cleared, so no
        // queued runnable can run later and find it null.
        if (mAsyncPreviewListener != null) {
            // 将另外一个线程去掉
            stopThread();
            mAsyncPreviewListener = null;
        }

        mSyncPreviewListener = listener;
    }

    /**
     * 设置是否需要布局回调 为了暂停onPreviewFrame的调用
     * @param needPreviewCallback
     */
    public void setNeedPreviewCallback(boolean needPreviewCallback) {
        mNeedPreviewCallback = needPreviewCallback;
    }

    public void setAsyncPreviewListener(PreviewListener listener) {
        // 使用标志位防止多次创建子线程
        if (mAsyncPreviewListener == null) {
            mDetectThread = new HandlerThread("InferenceThread");
            mDetectThread.start();

            // Runnables posted here run one after another on the worker thread.
            mDetectHandler = new Handler(mDetectThread.getLooper());
        }

        mAsyncPreviewListener = listener;
    }

    /**
     * destroy刻意不设置同步Listener为null，异步Listener随线程一起清除
     */
    public void destroy() {
        // The sync listener is left set; the async listener is cleared together with its thread,
        // so a later frame or setAsyncPreviewListener call starts from a clean state.
        stopThread();
        mAsyncPreviewListener = null;
    }

    private void stopThread() {
        if (mDetectThread != null) {  // 解决当未开启异步线程跑这个代码时的异常
            // quitSafely lets the frame already posted finish before the looper exits; on older
            // APIs quit() drops pending messages instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {   //退出线程
                mDetectThread.quitSafely();
            } else {
                final Looper threadLooper = mDetectThread.getLooper();
                if (threadLooper != null) {
                    threadLooper.quit();
                }
            }

            try {
                // join blocks the caller until the worker exits; if it is interrupted, both fields
                // stay set and a later call tries again.
                mDetectThread.join();
                mDetectThread = null;
                mDetectHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    //==================预览数据回调接口定义=====================

    /**
     * 提供被动调用的rawData预览数据接口
     * 原始数据回调
     * 同步 / 异步回调支持
     */
    public interface PreviewListener {
        /**
         * Preview数据回调，运行在异步线程中（异步回调） 或者相机回调所在线程（同步回调）
         * @param data
         * @param width
         * @param height
         * @param rotation
         */
        void onPreviewFrame(byte[] data, int width, int height, int rotation);

    }

    /**
     * Camera控制 相关回调
     */
    private class CameraCallback implements ICameraCallback {


        /**
         * Only one listener gets a frame: the sync listener if set, else the async one, else the
         * buffer is just handed back.
         */
        @Override
        public void onPreviewFrame(final Camera camera, final byte[] data, final int previewWidth, final int previewHeight, final int rotation) {

            // 同步的时候使用这个
            if (mSyncPreviewListener != null) {
                mSyncPreviewListener.onPreviewFrame(data, previewWidth, previewHeight, rotation);
                // The buffer is returned only after the listener returns, so the listener may read
                // data but must not keep it.
                camera.addCallbackBuffer(data);
                return;
            }

            // 异步的时候使用这个
            if (mAsyncPreviewListener != null) {
                // Dropped frames are recycled at once so the camera's buffer queue never runs dry.
                if (!mNeedPreviewCallback || mIsAsycnComputing) {
                    // 不需要被回调的时候直接将数组回收
                    camera.addCallbackBuffer(data);
                    return;
                }

                // Set before posting, so a frame that arrives before the worker finishes takes the
                // drop branch above.
                mIsAsycnComputing = true;
                mDetectHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        mAsyncPreviewListener.onPreviewFrame(data, previewWidth, previewHeight, rotation);

                        mIsAsycnComputing = false;
                    }
                });
                camera.addCallbackBuffer(new byte[data.length]); // 因为一会要传递到线程中，所以这边新建一个数组(new data)
                return;
            }

            // With no listener the buffer is handed straight back so the camera keeps delivering
            // frames.
            camera.addCallbackBuffer(data);
        }

        @Override
        public void onCameraError() {

        }

    }

}
