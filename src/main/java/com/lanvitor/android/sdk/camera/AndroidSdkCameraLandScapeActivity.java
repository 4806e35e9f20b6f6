/*
 * Runs a full-screen landscape camera screen whose behaviour comes from camera plugins passed in
 * the launching intent. onCreate builds the shared CameraContext first, then creates one
 * CameraPlugin per intent bean with its inflated views and tool plugins, binds the views, and
 * enters the first main type. Entering a main type sizes the preview and layout and makes that
 * type's first plugin current. From then on mCurCameraPlugin receives preview frames, captured
 * bitmaps, recording events, action clicks and lifecycle calls, while its tools are shown in a
 * vertical list. Pinch gestures store a zoom step in mFactor that calNewValue turns into a clamped
 * zoom level, and camera, storage and audio permissions are requested when needed.
 */
package com.lanvitor.android.sdk.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.camera.adapter.ToolsPluginAdapter;
import com.lanvitor.android.sdk.camera.enums.MainType;
import com.lanvitor.android.sdk.camera.model.VideoModel;
import com.lanvitor.android.sdk.camera.plugin.CameraPlugin;
import com.lanvitor.android.sdk.camera.plugin.CameraPluginBean;
import com.lanvitor.android.sdk.camera.plugin.ICameraPluginFactory;
import com.lanvitor.android.sdk.camera.plugin.IToolsPluginFactory;
import com.lanvitor.android.sdk.camera.plugin.ToolsPlugin;
import com.lanvitor.android.sdk.camera.util.DensityUtils;
import com.lanvitor.android.sdk.camera.views.CameraMaskView;

import java.util.ArrayList;
import java.util.List;

public class AndroidSdkCameraLandScapeActivity extends AppCompatActivity implements View.OnClickListener, CameraContext.CameraContextController {

    /**
     * Result code a launched screen can return to make this screen finish too; onActivityResult
     * checks it regardless of the request code.
     */
    public static final int RESULT_CODE_FINISH = 17;

    /**
     * One request code is shared by every permission request; onRequestPermissionsResult tells the
     * requests apart by permission name instead.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x10;
    /**
     * Minimum gap in milliseconds between two accepted clicks, used by isFastDoubleClick.
     */
    private static final long TIME = 800;

    private CameraView mCameraView;
    private CameraContext mCameraContext;
    private RecyclerView mToolsRecyclerView;
    private ToolsPluginAdapter mToolsAdapter;
    /**
     * Holds the base capture button as child 0, plus an optional plugin center view at index 1
     * that enterCameraPlugin swaps.
     */
    private FrameLayout flCenterButton;
    private FrameLayout bottomPlugin;
    private View ivBack;
    private ImageView mImgTakePicture;
    /**
     * Fetched from the controller on the first video tap and reused after that; tool clicks also
     * read it to ignore taps while recording.
     */
    private VideoRecorderController mediaRecorder;
    private View mBottomBarView;
    private View mTopBarView;
    private TextView mTxtSkip;
    private View mRootView;
    /**
     * Router protocol opened by the skip button; the button is made visible only when this is
     * non-empty.
     */
    private String mSkipProtocol;
    /**
     * Router id taken from the "__RouterId__" extra, or -1 when absent; it is handed to the camera
     * context and used to drop the router callback in onDestroy.
     */
    private int mRequestCode;
    private CameraMaskView mCustomViewContainer;
    /**
     * Distinct main types in the order their first plugin appeared in the intent; onCreate enters
     * element 0.
     */
    private List<MainType> mMainTypeList;
    private List<CameraPlugin> mCameraPluginList;//所有的plugin，包括未调用的plugin
    /**
     * Plugin that currently owns the screen; it is null until enterCameraPlugin runs, and clicks,
     * preview frames and lifecycle calls are forwarded to it.
     */
    private CameraPlugin mCurCameraPlugin;
    /**
     * Time of the last accepted click; rejected clicks leave it unchanged.
     */
    private long lastClickTime;
    /**
     * Container for the current plugin's action view; a click on it goes to clickAction.
     */
    private LinearLayout mLayoutAction;
    /**
     * Container for the current plugin's assist action view; a click on it goes to
     * clickAssistAction.
     */
    private LinearLayout mAssistLayoutAction;
    /**
     * Zoom step written by ScaleGestureListener and read by calNewValue, which clears it once
     * applied.
     */
    private float mFactor;
    /**
     * Created at the end of initData and fed multi-touch events from both the mask container
     * listener and onTouchEvent.
     */
    private ScaleGestureDetector mGestureDetector;


    /**
     * Order matters here: the no-title feature and window flags are set before setContentView, the
     * camera context must exist before initData hands it to plugin factories, and initViews must
     * run before enterMainType touches the bars and the adapter. The camera permission is
     * requested last; the preview itself starts in onResume or, after a grant, in
     * onRequestPermissionsResult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_landscape_android_camera);
        initCameraContext();
        initData();
        initViews();
        // When no plugin bean produced a main type, nothing is entered and mCurCameraPlugin stays
        // null.
        if (mMainTypeList != null && !mMainTypeList.isEmpty()) {
            enterMainType(mMainTypeList.get(0));
        }

        //检查权限
        checkPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Called through the CameraContext controller interface so plugins can show or hide the whole
     * action area.
     */
    @Override
    public void setActionVisibility(boolean show) {
        mLayoutAction.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setToolVisibility(boolean show) {
        mToolsRecyclerView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Lets the current plugin enable or disable the capture button.
     */
    @Override
    public void setTokePhotoEnable(boolean enable) {
        mImgTakePicture.setEnabled(enable);
    }

    /**
     * Wires the preview view's controller and the mask container into the CameraContext that all
     * plugins share.
     */
    private void initCameraContext() {
        mCameraView = (CameraView) findViewById(R.id.camera_view);
        mCustomViewContainer = (CameraMaskView) findViewById(R.id.layout_custom_container);
        mCameraContext = new CameraContext(this, mCameraView.getCameraController(), mCustomViewContainer);

        // A single finger going down triggers tap to focus at that point, while multi-finger
        // events feed the scale detector and then apply any stored zoom step through calNewValue,
        // with zoom kept between 0 and 1. Returning false leaves the event to the container's own
        // handling.
        mCustomViewContainer.setOnTouchListener(new View.OnTouchListener() {
            float oldValue, newValue;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getPointerCount() == 1) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        mCameraView.getCameraController().handleFocus(view, motionEvent);
                    }
                } else {
                    mGestureDetector.onTouchEvent(motionEvent);
                    if (mCurCameraPlugin.isSupportZoom() && mCurCameraPlugin.isSupportZoom()) {
                        // The zoom calls used here exist on Camera1, so the cast expects the
                        // controller to be a Camera1 instance.
                        Camera1 camera1 = (Camera1) mCameraView.getCameraController();
                        oldValue = camera1.getOldValue();
                        newValue = calNewValue(oldValue, 0, 1);
                        Log.d("zoom", "onTouch: oldValue = " + oldValue + " newValue = " + newValue);
                        // calNewValue returns oldValue for tiny steps, so the camera is only
                        // changed on a real difference.
                        if (newValue != oldValue) {
                            camera1.zoomCamera(newValue);
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Builds every camera plugin from the "extra_camera_plugins" beans. For each bean it looks up
     * the factory by plugin id, inflates each non-zero layout resource against the mask container
     * without attaching it, sets the tools, code type, result protocol and custom param, records
     * the main type and calls createPlugin. An unregistered plugin id finishes the activity and
     * returns at once, so later beans and the setup after the loop are skipped.
     */
    @SuppressWarnings("unchecked")
    private void initData() {
        mRequestCode = getIntent().getIntExtra("__RouterId__", -1);
        List<CameraPluginBean> cameraPluginBeans = getIntent().getParcelableArrayListExtra("extra_camera_plugins");
        //退出Protocol
        mSkipProtocol = getIntent().getStringExtra("extra_skip_protocol");
        mCameraPluginList = new ArrayList<>();
        mMainTypeList = new ArrayList<>();
        for (CameraPluginBean cameraPluginBean : cameraPluginBeans) {
            ICameraPluginFactory pluginFactory = CameraPluginRegistry.getCameraPluginFactory(cameraPluginBean.getCameraPluginID());
            if (pluginFactory == null) {
                Log.e("CameraSDK", "camera plugin " + cameraPluginBean.getCameraPluginID() + " not register");
                finish();
                return;
            }
            CameraPlugin cameraPlugin = pluginFactory.newInstance(mCameraContext);
            if (cameraPlugin.getMaskViewLayoutRes() != 0) {
                // Inflating with the container as parent but attachToRoot false gives the view
                // matching layout params, while adding it is left to enterCameraPlugin.
                View maskView = LayoutInflater.from(this).inflate(cameraPlugin.getMaskViewLayoutRes(), mCustomViewContainer, false);
                cameraPlugin.setMaskView(maskView);
            }
            if (cameraPlugin.getTipsViewLayoutRes() != 0) {
                View tipsView = LayoutInflater.from(this).inflate(cameraPlugin.getTipsViewLayoutRes(), mCustomViewContainer, false);
                cameraPlugin.setTipsView(tipsView);
            }
            if (cameraPlugin.getActionViewLayoutRes() != 0) {
                View actionView = LayoutInflater.from(this).inflate(cameraPlugin.getActionViewLayoutRes(), mCustomViewContainer, false);
                cameraPlugin.setActionView(actionView);
            }
            if (cameraPlugin.getmAssistActionViewLayoutRes() != 0) {
                View assistActionView = LayoutInflater.from(this).inflate(cameraPlugin.getmAssistActionViewLayoutRes(), mCustomViewContainer, false);
                cameraPlugin.setAssistActionView(assistActionView);
            }
            if (cameraPlugin.getmBottomCenterViewLayoutRes() != 0) {
                View bottomCenterView = LayoutInflater.from(this).inflate(cameraPlugin.getmBottomCenterViewLayoutRes(), mCustomViewContainer, false);
                cameraPlugin.setBottomCenterView(bottomCenterView);
            }
            // A bean's own tools list replaces the plugin default whenever it is non-null, so an
            // empty list yields no tools at all.
            List<ToolsPlugin> toolsPlugins = getToolsList(cameraPluginBean.getToolsList() == null ? cameraPlugin.getDefaultToolsList() : cameraPluginBean.getToolsList());
            // A null code type is stored as an empty string.
            cameraPlugin.setCodeType(cameraPluginBean.getCodeType() == null ? "" : cameraPluginBean.getCodeType());
            cameraPlugin.setToolsPluginList(toolsPlugins);
            cameraPlugin.setResultProtocol(cameraPluginBean.getResultProtocol());
            cameraPlugin.setCustomParam(cameraPluginBean.getCustomParam());

            // The contains check keeps each main type once, in first-seen order.
            if (!mMainTypeList.contains(cameraPlugin.getMainType())) {
                mMainTypeList.add(cameraPlugin.getMainType());
            }
            mCameraPluginList.add(cameraPlugin);

            cameraPlugin.createPlugin(mCameraContext);
        }

        mCameraContext.setRequestCode(mRequestCode);
        // Lets plugins ask, through the context, for the tool list to be redrawn.
        mCameraContext.setToolsChangeListener(new CameraContext.NotifyToolsChangeListener() {
            @Override
            public void onNotifyToolsChange() {
                mToolsAdapter.notifyToolsChangeList();
            }
        });

        mGestureDetector = new ScaleGestureDetector(this, new ScaleGestureListener());
    }

    /**
     * Binds the bars and buttons and routes their clicks to onClick. The skip button is shown only
     * when a skip protocol was given, and preview frames and tool clicks are hooked to the current
     * plugin.
     */
    private void initViews() {
        mRootView = findViewById(R.id.layout_root);
        mImgTakePicture = (ImageView) findViewById(R.id.iv_take_picture);
        flCenterButton = (FrameLayout) findViewById(R.id.fl_center_button);
        bottomPlugin = (FrameLayout) findViewById(R.id.bottom_plugin);
        mToolsRecyclerView = (RecyclerView) findViewById(R.id.rv_tools);
        mBottomBarView = findViewById(R.id.layout_bottom_bar);
        mTopBarView = findViewById(R.id.layout_top_bar);
        mTxtSkip = (TextView) findViewById(R.id.tv_skip);
        mLayoutAction = (LinearLayout) findViewById(R.id.layout_action);
        mAssistLayoutAction = (LinearLayout) findViewById(R.id.assist_layout_action);
        ivBack = findViewById(R.id.iv_back);
        // The back icon is optional in the layout, hence the null check here and in
        // enterCameraPlugin.
        if (ivBack != null) {
            ivBack.setOnClickListener(this);
        }
        mImgTakePicture.setOnClickListener(this);
        mCustomViewContainer.setOnClickListener(this);
        mTxtSkip.setOnClickListener(this);
        mLayoutAction.setOnClickListener(this);
        mAssistLayoutAction.setOnClickListener(this);
        if (!TextUtils.isEmpty(mSkipProtocol)) {
            mTxtSkip.setVisibility(View.VISIBLE);
        }
        // Frames are dropped until a plugin is current; each forwarded frame carries the mask area
        // mapped into preview coordinates by getRect.
        mCameraView.setAsyncPreviewListener(new CameraView.PreviewListener() {
            @Override
            public void onPreviewFrame(byte[] data, int width, int height, int format) {
                if (null != mCurCameraPlugin) {
                    PreviewData previewData = new PreviewData(data, width, height, format);
                    previewData.setRect(getRect());
                    mCurCameraPlugin.previewCallback(previewData, mCameraContext);
                }
            }
        });

        mToolsAdapter = new ToolsPluginAdapter();
        mToolsAdapter.setOnToolsClickListener(new ToolsPluginAdapter.OnToolsClickListener() {
            @Override
            public void onToolsClick(ToolsPlugin toolsPlugin, int position) {
                //录制视频时不响应工具点击
                if (mediaRecorder != null && mediaRecorder.isRecord()) {
                    return;
                }
                toolsPlugin.clickTools(mCameraContext, mCurCameraPlugin);
            }
        });
        // Tools are stacked vertically in the side bar.
        mToolsRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mToolsRecyclerView.setAdapter(mToolsAdapter);
    }

    /**
     * Maps the mask view rectangle from container pixels into preview-frame pixels. The scale is
     * preview height over container width, reduced by surfaceToPreview when that is below 1. The x
     * and y axes are swapped and the result is mirrored against the preview height. Example: scale
     * 0.4, preview height 960, mask left 100, top 50, right 300, bottom 250 give top 20, left 960
     * - 120 = 840, bottom 100, right 960 - 40 = 920, so new Rect(20, 840, 100, 920).
     */
    private Rect getRect() {
        CameraMaskView customContainer = mCameraContext.getCustomViewContainer();
        Rect rect = customContainer.getMaskViewRect();
        Size previewSize = mCameraContext.getCameraController().getPreviewSize();
        Size surfaceSize = mCameraContext.getCameraController().getSurfaceSize();

        float ratio = previewSize.height * 1.0f / customContainer.getWidth();
        float ratioPreview = (previewSize.height * 1.0f / previewSize.width);
        float ratioSurface = (surfaceSize.width * 1.0f / surfaceSize.height);
        float surfaceToPreview = ratioSurface / ratioPreview;
        float scale = ratio;
        // Example: ratio 0.5 and surfaceToPreview 0.8 give a scale of 0.4; at 1 or above, the
        // scale stays at ratio.
        if (surfaceToPreview < 1) {
            scale = ratio * surfaceToPreview;
        }
        int top = (int) (rect.top * scale);
        int left = (int) (previewSize.height - rect.right * scale);
        int bottom = (int) (rect.bottom * scale);
        int right = (int) (previewSize.height - rect.left * scale);
        return new Rect(top, left, bottom, right);
    }

    @Override
    public void onClick(View v) {

        // The double-click guard comes first, so for every button a tap within 800 ms of the last
        // accepted one is ignored.
        if (isFastDoubleClick()) {
            return;
        }

        if (v.getId() == R.id.iv_take_picture) {

            // Without storage permission this tap only requests it; the user must tap again after
            // granting.
            if (!checkPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return;
            }

            if (mCurCameraPlugin == null) {
                return;
            }

            final CameraController cameraController = mCameraView.getCameraController();
            // Video plugins toggle recording; every other main type takes a still picture and
            // hands the bitmap to the plugin.
            if (mCurCameraPlugin.getMainType() == MainType.TYPE_RECORD_VIDEO) {
                handleVideoRecordClick();
            } else {

                cameraController.takePicture(new CameraController.CameraTakePictureListener() {
                    @Override
                    public void onPictureTaken(Bitmap bitmap) {
                        mCurCameraPlugin.takePicture(mCameraContext, bitmap);
                    }
                });
            }

        } else if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.tv_skip) {
            // Opens the skip protocol through Router and then finishes; if parsing or the call
            // throws, the error is printed and the screen stays open.
            try {
                Router.parse(mSkipProtocol).call(this);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.layout_action) {
            mCurCameraPlugin.clickAction(mCameraContext);
        } else if (v.getId() == R.id.assist_layout_action) {
            mCurCameraPlugin.clickAssistAction(mCameraContext);
        }
    }

    /**
     * Returns true when the last accepted click was less than TIME ago. Example: after a click
     * accepted at 1000 ms, a tap at 1500 ms is rejected and does not move lastClickTime, so a tap
     * at 1900 ms is accepted because 900 ms have passed.
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Toggles recording. While recording it pauses and notifies the plugin; otherwise it installs
     * a fresh record listener, starts recording and swaps the button to its pause image. The
     * recorder is fetched from the controller only once, and it takes the max duration of the
     * plugin that is current at that first use.
     */
    private void handleVideoRecordClick() {
        if (!checkPermissions(Manifest.permission.RECORD_AUDIO) && checkPermissions(Manifest.permission.CAMERA)) {
            return;
        }

        final CameraController cameraController = mCameraView.getCameraController();
        final CameraPlugin.OnRecordVideoListener recordListener = mCurCameraPlugin.getRecordVideoListener();

        if (mediaRecorder == null) {
            mediaRecorder = cameraController.getMediaRecorder();
            mediaRecorder.setMaxDuration(mCurCameraPlugin.getMaxVideoDuration());
        }
        if (mediaRecorder.isRecord()) {
            mediaRecorder.pauseRecord();
            if (null != recordListener) {
                recordListener.onPauseRecord(mCameraContext, mCurCameraPlugin);
            }
        } else {
            // The finish and max-time callbacks use the record listener captured at this tap,
            // while time updates look up the current plugin's listener on each call.
            mediaRecorder.setRecordListener(new VideoRecorderController.RecordListener() {
                @Override
                public void onTimeChanged(int duration) {
                    CameraPlugin.OnRecordVideoListener recordListener = mCurCameraPlugin.getRecordVideoListener();
                    if (recordListener != null) {
                        recordListener.onRecordTimeChange(mCameraContext, mCurCameraPlugin, duration);
                    }
                }

                @Override
                public void onVideoReachMaxTime() {
                    // On reaching the max time the recorder is stopped here and its video is
                    // handed to the plugin; the button goes back to its start image.
                    VideoModel videoModel = mediaRecorder.stopRecord();
                    if (null != recordListener) {
                        recordListener.onRecordFinished(mCameraContext, mCurCameraPlugin, videoModel);
                    }
                    mImgTakePicture.setImageResource(R.drawable.kirin_video_button_start);
                }

                @Override
                public void onRecordFinished(VideoModel videoModel) {
                    if (null != recordListener) {
                        recordListener.onRecordFinished(mCameraContext, mCurCameraPlugin, videoModel);
                    }
                    mImgTakePicture.setImageResource(R.drawable.kirin_video_button_start);
                }
            });
            mediaRecorder.startRecord();

            if (null != recordListener) {
                recordListener.onStartRecordVideo(mCameraContext, mCurCameraPlugin);
            }
            mImgTakePicture.setImageResource(R.drawable.kirin_video_button_pause);
        }
    }

    /**
     * Starts the preview only when camera permission is already held, then lets the current plugin
     * resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Without camera permission the preview waits for the result of the request made in
        // onCreate; a refusal closes the screen in onRequestPermissionsResult.
        if (mCameraView != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
            mCameraView.start();
        }

        if (mCurCameraPlugin != null) {
            mCurCameraPlugin.cameraResume(mCameraContext);
        }
    }

    /**
     * Stops the preview. When the current plugin has a record listener, it is told the recording
     * is cancelled and the button is reset, whether or not a recording is running. Then the plugin
     * is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (mCameraView != null) {
            mCameraView.stop();
        }

        CameraPlugin.OnRecordVideoListener recordVideoListener = mCurCameraPlugin == null ? null : mCurCameraPlugin.getRecordVideoListener();
        if (null != recordVideoListener) {
            recordVideoListener.onCancelRecord(mCameraContext, mCurCameraPlugin);
            mImgTakePicture.setImageResource(R.drawable.kirin_video_button_start);
        }

        if (mCurCameraPlugin != null) {
            mCurCameraPlugin.cameraPause(mCameraContext);
        }
    }

    /**
     * Releases the camera controller before destroying the view, drops the router callback
     * registered under mRequestCode and releases the current plugin.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mCameraView != null) {
            mCameraView.getCameraController().release();
            mCameraView.destroy();
        }
        Router.removeCallback(mRequestCode);

        if (mCurCameraPlugin != null) {
            mCurCameraPlugin.releasePlugin(mCameraContext);
        }
    }

    /**
     * Switches to a main type using its first plugin. Picture, scan and video get a 1280x960
     * preview and other types get 1280x720, each with the plugin's front or back facing. relayout
     * needs the root size, so when the root has not been measured yet, as on the first call from
     * onCreate, it is posted to run after layout. The plugin is entered without toggling the
     * camera, since the facing was already passed in with the preview parameters.
     */
    private void enterMainType(final MainType mainType) {
        CameraPlugin cameraPlugin = findFirstPlugin(mainType);

        if (mainType == MainType.TYPE_TAKE_PICTURE
                || mainType == MainType.TYPE_TAKE_SCAN
                || mainType == MainType.TYPE_RECORD_VIDEO) {
            mCameraView.getCameraController().setPreviewParameters(cameraPlugin.isCameraFacingFront(), new Size(1280, 960));
        } else {
            mCameraView.getCameraController().setPreviewParameters(cameraPlugin.isCameraFacingFront(), new Size(1280, 720));
        }
        if (mRootView.getHeight() == 0) {
            mRootView.post(new Runnable() {
                @Override
                public void run() {
                    relayout(mainType);
                }
            });
        } else {
            relayout(mainType);
        }
        enterCameraPlugin(cameraPlugin, false);
    }

    /**
     * Splits the landscape screen into a preview area and a bottom bar whose width is the screen
     * width minus a full-height 4:3 area. On screens wider than 1.8:1 the top bar's width is also
     * taken off and used as the left margin of the top bar, preview and mask, and if at least 160
     * dp remain the center button grows to 65 dp. Example: 2340x1080 gives 2340 - 1440 = 900
     * before the top bar is subtracted, while 1920x1080 has a ratio of about 1.78, so the margin
     * stays 0 and the bar is 480.
     */
    private void relayout(MainType mainType) {
        int mCameraWidth = 0;
        int mCameraHeight = 0;
        int mBarHeight = 0;
        int w = mRootView.getWidth();
        int h = mRootView.getHeight();
        mCameraWidth = w - h * 4 / 3;
        if (w * 1.0f / h > 1.8) {
            mBarHeight = mTopBarView.getWidth();
            mCameraWidth = mCameraWidth - mBarHeight;
            if (mCameraWidth >= DensityUtils.dp2px(this, 160)) {
                ViewGroup.LayoutParams layoutParams = flCenterButton.getLayoutParams();
                layoutParams.width = layoutParams.height = DensityUtils.dp2px(this, 65);
                flCenterButton.setLayoutParams(layoutParams);
            }
        }
        ViewGroup.MarginLayoutParams topBarLp = (ViewGroup.MarginLayoutParams) mTopBarView.getLayoutParams();
        topBarLp.leftMargin = mBarHeight;
        mTopBarView.setLayoutParams(topBarLp);

        //相机容器左侧margin
        ViewGroup.MarginLayoutParams cameraViewLayoutParams = (ViewGroup.MarginLayoutParams) mCameraView.getLayoutParams();
        // Layout params are reapplied only when a value changes, avoiding needless layout passes.
        if (cameraViewLayoutParams.leftMargin != mBarHeight) {
            cameraViewLayoutParams.leftMargin = mBarHeight;
            mCameraView.setLayoutParams(cameraViewLayoutParams);
        }
        // For picture, scan and video the mask stops short of the bottom bar by its width; other
        // types let the mask reach the right edge.
        mCameraHeight = (mainType == MainType.TYPE_TAKE_SCAN || mainType == MainType.TYPE_TAKE_PICTURE || mainType == MainType.TYPE_RECORD_VIDEO) ? mCameraWidth : 0;
        ViewGroup.MarginLayoutParams customViewLayoutLp = (ViewGroup.MarginLayoutParams) mCustomViewContainer.getLayoutParams();
        if (customViewLayoutLp.rightMargin != mCameraHeight || customViewLayoutLp.leftMargin != mBarHeight) {
            customViewLayoutLp.rightMargin = mCameraHeight;
            customViewLayoutLp.leftMargin = mBarHeight;
            mCustomViewContainer.setLayoutParams(customViewLayoutLp);
        }

        //底部栏宽度
        ViewGroup.LayoutParams bottomBarLp = mBottomBarView.getLayoutParams();
        if (bottomBarLp.width != mCameraWidth) {
            bottomBarLp.width = mCameraWidth;
            mBottomBarView.setLayoutParams(bottomBarLp);
        }

        //拍照图标样式
        if (mainType == MainType.TYPE_RECORD_VIDEO) {
            mImgTakePicture.setVisibility(View.VISIBLE);
            mImgTakePicture.setImageResource(R.drawable.kirin_video_button_start);
        } else {
            if (mainType == MainType.TYPE_TAKE_PICTURE || mainType == MainType.TYPE_TAKE_SCAN) {
                mImgTakePicture.setVisibility(View.VISIBLE);
            } else {
                mImgTakePicture.setVisibility(View.GONE);
            }
            mImgTakePicture.setImageResource(R.drawable.selector_camera_btn_take_pic);
        }


    }

    /**
     * Makes a plugin current. Flash is forced off, the camera is toggled only when asked and the
     * facing differs, and the old plugin leaves before the new one enters. The plugin's mask,
     * tips, bottom panel, action, center and assist views then replace the previous ones, the
     * tools are refreshed, and preview callbacks are enabled only when the plugin has a preview
     * callback.
     */
    private void enterCameraPlugin(CameraPlugin cameraPlugin, boolean needChangeCamera) {
        CameraController cameraController = mCameraView.getCameraController();
        cameraController.setFlashMode("off");

        if (needChangeCamera && cameraController.isFacingFront() != cameraPlugin.isCameraFacingFront()) {
            cameraController.toggleCamera();
        }

        if (mCurCameraPlugin != null) {
            mCurCameraPlugin.leavePlugin(mCameraContext);
        }
        cameraPlugin.enterPlugin(mCameraContext);

        mCustomViewContainer.removeAllViews();
        // The mask is added before the tips view, so the tips are drawn above the mask.
        if (cameraPlugin.getMaskView() != null) {
            mCustomViewContainer.addMaskView(cameraPlugin.getMaskView(), cameraPlugin.getBgColor());
        }

        //切换底部面板
        bottomPlugin.removeAllViews();
        int childCount = bottomPlugin.getChildCount();
        if (childCount > 1) {
            bottomPlugin.removeViewAt(1);
        }
        if (cameraPlugin.getBottomPluginView() != null) {
            bottomPlugin.addView(cameraPlugin.getBottomPluginView());
        }

        if (cameraPlugin.getTipsView() != null) {
            mCustomViewContainer.addView(cameraPlugin.getTipsView());
        }

        mLayoutAction.removeAllViews();
        if (cameraPlugin.getActionView() != null) {
            mLayoutAction.addView(cameraPlugin.getActionView());
            // The action and assist areas are made visible when the plugin supplies a view;
            // otherwise their visibility is left as it was.
            mLayoutAction.setVisibility(View.VISIBLE);
        }
        // Child 0 of the center button is kept; only the view at index 1 left by a previous plugin
        // is removed.
        if (flCenterButton.getChildCount() != 1) {
            flCenterButton.removeViewAt(1);
        }
        //切换底部按钮中间样式
        if (cameraPlugin.getBottomCenterView() != null) {
            flCenterButton.addView(cameraPlugin.getBottomCenterView());
        }
        //切换辅助操作按钮
        mAssistLayoutAction.removeAllViews();
        if (cameraPlugin.getAssistActionView() != null) {
            mAssistLayoutAction.addView(cameraPlugin.getAssistActionView());
            mAssistLayoutAction.setVisibility(View.VISIBLE);
        }

        if (ivBack != null) {
            ivBack.setVisibility(cameraPlugin.isShowBackIcon() ? View.VISIBLE : View.INVISIBLE);
        }
        // Assigned only after the views are swapped, so the leave call above still reached the
        // previous plugin.
        mCurCameraPlugin = cameraPlugin;
        showTools(mCurCameraPlugin.getToolsPluginArray());
        mCameraView.setNeedPreviewCallback(mCurCameraPlugin.getPreviewCallback() == null ? false : true);
    }

    //根据协议列表创建工具插件
    private List<ToolsPlugin> getToolsList(List<String> toolsProtocols){
        // A null list gives an empty result and empty protocols are skipped; an unregistered
        // protocol finishes the activity and returns the tools made so far.
        List<ToolsPlugin> toolsPlugins = new ArrayList<>();
        if (toolsProtocols != null){
            for (String toolsProtocol:toolsProtocols){
                if (!TextUtils.isEmpty(toolsProtocol)){
                    IToolsPluginFactory factory = CameraPluginRegistry.getToolsPluginFactory(toolsProtocol);
                    if (factory == null) {
                        Log.e("CameraSDK", "tools  " + toolsProtocol + " not register");
                        finish();
                        return toolsPlugins;
                    }
                    toolsPlugins.add(factory.newInstance());
                }
            }

        }
        return toolsPlugins;
    }


    //填充工具到RecyclerView
    private void showTools(List<ToolsPlugin> toolsPlugins){
        mToolsAdapter.updateList(toolsPlugins);
    }

    /**
     * Returns the first plugin of the main type in intent order, or null when none has it.
     */
    private CameraPlugin findFirstPlugin(MainType mainType) {
        for (CameraPlugin plugin : mCameraPluginList) {
            if (plugin.getMainType() == mainType) {
                return plugin;
            }
        }
        return null;
    }

    /**
     * Collects every plugin of a main type in intent order; when none match, the list is empty
     * rather than null.
     */
    private List<CameraPlugin> findCameraPluginList(MainType mainType) {
        List<CameraPlugin> list = new ArrayList<>();
        for (CameraPlugin plugin : mCameraPluginList) {
            if (plugin.getMainType() == mainType) {
                list.add(plugin);
            }
        }
        return list;
    }

    /**
     * 处理多点触屏
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 多指触屏时处理缩放
        if (event.getPointerCount() != 1) {
            // The activity only receives touches that no child view consumed; multi-finger events
            // here drive zoom in the same way as the mask container's listener.
            mGestureDetector.onTouchEvent(event);//多指触屏事件
            if (mCurCameraPlugin.isSupportZoom()) {
                Camera1 camera1 = (Camera1) mCameraView.getCameraController();
                float oldValue = camera1.getOldValue();
                float newValue = calNewValue(oldValue, 0, 1);
                Log.d("zoom", "onTouch: oldValue = " + oldValue + " newValue = " + newValue);
                if (newValue != oldValue) {
                    camera1.zoomCamera(newValue);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Adds the stored step scaled to the range, clears mFactor so each step is applied once,
     * clamps to min..max, and ignores changes within a dead zone of 1/100 of the range. Example
     * with 0 to 1: old 0.30 and mFactor 0.2 give 0.50; mFactor 0.008 gives 0.308, which is within
     * 0.01 of old, so 0.30 is returned; old 0.95 plus 0.2 clamps to 1.
     */
    private float calNewValue(float oldValue, int min, int max) {

        float newValue = oldValue + mFactor * (max - min);
        mFactor = 0;
        if (newValue < min) {
            newValue = min;
        }

        if (newValue > max) {
            newValue = max;
        }

        float delta = (max - min) / 50f / 2;
        if (newValue >= oldValue - delta && newValue <= oldValue + delta) {
            newValue = oldValue;
        }
        return newValue;
    }

    /**
     * Turns each scale event into a zoom step twice the scale change, so a factor of 1.25 gives
     * 0.5 and 0.9 gives -0.2. A later event overwrites an earlier one, so only the latest step
     * before calNewValue is used.
     */
    class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            //根据缩放系数计算缩放增量
            mFactor = (detector.getScaleFactor() - 1) * 2;
            return true;
        }
    }

    /**
     * 检查权限，未授予时发起申请
     */
    private boolean checkPermissions(String permission) {

        // Below Android 6.0 permissions are granted at install time, so true is returned at once.
        // Otherwise a missing permission triggers a request and returns false, and the caller must
        // wait for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, PERMISSION_REQUEST_CODE);
            return false;
        }

        return true;
    }

    /**
     * Results are matched by permission name. A granted camera starts the preview and a refused
     * one closes the screen with a toast, while a refused storage or audio permission only shows a
     * toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        for (int i = 0; i < permissions.length; i++) {
            switch (permissions[i]) {
                case Manifest.permission.CAMERA:
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        mCameraView.start();
                    } else {
                        Toast.makeText(this, "请在系统设置中开启相机权限", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(this, "请在系统设置中开启文件读写权限", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(this, "请在系统设置中开启录音权限", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child result with RESULT_CODE_FINISH closes this screen too.
        if (resultCode == RESULT_CODE_FINISH) {
            finish();
        }
    }
}
