/*
 * Runs a camera screen that builds camera plugins from the launching Intent, groups them by main
 * type, and swaps each plugin's mask, tips, action and center views into fixed containers when the
 * user picks a type or a plugin. onCreate calls initCameraContext, then initData, then initViews,
 * then enters the first main type; enterMainType sets the preview size, lays out the bars and
 * calls enterCameraPlugin, which hands over from the old plugin to the new one. Preview frames,
 * shutter results, action clicks and tool clicks all go to the plugin held in mCurCameraPlugin,
 * together with the shared CameraContext. Pinch gestures store a scale factor that calNewValue
 * uses up to drive the Camera1 zoom, and lifecycle callbacks start, stop and destroy the
 * CameraView and pass resume, pause and release to the current plugin.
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
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.camera.adapter.CameraPluginAdapter;
import com.lanvitor.android.sdk.camera.adapter.MainTypeAdapter;
import com.lanvitor.android.sdk.camera.adapter.ToolsPluginAdapter;
import com.lanvitor.android.sdk.camera.enums.MainType;
import com.lanvitor.android.sdk.camera.plugin.CameraPlugin;
import com.lanvitor.android.sdk.camera.plugin.CameraPluginBean;
import com.lanvitor.android.sdk.camera.plugin.ICameraPluginFactory;
import com.lanvitor.android.sdk.camera.plugin.IToolsPluginFactory;
import com.lanvitor.android.sdk.camera.plugin.ToolsPlugin;
import com.lanvitor.android.sdk.camera.views.CameraMaskView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements CameraContextController; the CameraContext is built with this activity, so the action
 * area, tools row and shutter button can be toggled through it.
 */
public class AndroidSdkCameraActivity extends AppCompatActivity implements View.OnClickListener, CameraContext.CameraContextController {

    /**
     * Key for a Serializable Map<String, String> that is handed to MainTypeAdapter; when the extra
     * is absent an empty HashMap is used.
     */
    public static final String EXTRA_TYPE_TEXT_MAP = "extra_type_text_map";

    /**
     * 传递插件信息，需要是可序列化对象
     */
    public static final String EXTRA_CAMERA_PLUGINS = "extra_camera_plugins";

    /**
     * 扫描或者拍照后，点击跳过
     */
    public static final String EXTRA_SKIP_PROTOCOL = "extra_skip_protocol";

    /**
     * When any activity started from here returns this result code, onActivityResult closes this
     * screen as well.
     */
    public static final int RESULT_CODE_FINISH = 17;
    /**
     * 权限检查request code
     */
    private static final int PERMISSION_REQUEST_CODE = 16;

    private View mRootView;

    private RecyclerView mMainTypeRecyclerView;
    private RecyclerView mCameraPluginRecyclerView;
    private RecyclerView mToolsRecyclerView;
    private ImageView mImgTakePicture;
    private TextView mTxtSkip;

    private LinearLayout mLayoutAction;

    /**
     * 底部栏view
     */
    private View mBottomBarView;

    /**
     * 头部栏View
     */
    private View mTopBarView;

    /**
     * 显示控制类
     */
    private CameraContext mCameraContext;

    /**
     * Holds the plugins of the current main type; it is refilled by showCameraPlugin only when
     * that type has two or more plugins.
     */
    private CameraPluginAdapter mPluginAdapter;

    private ToolsPluginAdapter mToolsAdapter;

    /**
     * 当前所有主类型
     */
    private List<MainType> mMainTypeList;

    /**
     * 跳过跳转
     */
    private String mSkipProtocol;

    /**
     * 当前所有插件
     */
    private List<CameraPlugin> mCameraPluginList;

    /**
     * Read from the "__RouterId__" extra, or -1 when absent; it is passed to CameraContext and
     * used in onDestroy to remove the Router callback.
     */
    private int mRequestCode;

    /*************************************相机相关******************************/
    private CameraView mCameraView;
    // 双指操作控件
    private CameraMaskView mCustomViewContainer;
    // 预览放大缩小控制
    private float oldDist = 1f;
    // 因子
    private float mFactor;

    // 记录防重复点击的时间
    private long lastClickTime;
    /**
     * Smallest gap in milliseconds between two accepted clicks; see isFastDoubleClick.
     */
    private static final long TIME = 800;

    private LinearLayout mAssistLayoutAction;

    /**
     * Plugin whose views are shown and which receives every callback; it stays null until
     * enterMainType runs, and that happens only when at least one plugin was built.
     */
    private CameraPlugin mCurCameraPlugin;

    private Map<String, String> mTypeTextMap;

    /**
     * 双指缩放手势检测
     */
    private ScaleGestureDetector mGestureDetector;

    /**
     * enterCameraPlugin removes the child at index 1 when the count is not 1 and appends the new
     * plugin's bottom center view, so the first child stays and the plugin view follows it.
     */
    private FrameLayout flCenterButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_android_camera);
        // 初始化控制器，包括data等都需要优先于其它方面进行初始化。
        initCameraContext();
        initData();
        // Runs after initData because it reads mMainTypeList and mSkipProtocol.
        initViews();
        // 初始化第一个主类型主相机插件
        if (null != mMainTypeList && !mMainTypeList.isEmpty()) {
            // The first main type is the main type of the first plugin bean, since initData adds
            // types in the order they first appear.
            enterMainType(mMainTypeList.get(0));
        }
        // 检查请求权限只是针对动态权限
        checkPermissions(Manifest.permission.CAMERA);
    }

    /**
     * 设置底部动作区域显示隐藏
     *
     * @param visible
     */
    @Override
    public void setActionVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so the bottom area gives up its space.
        mLayoutAction.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setToolVisibility(boolean visible) {
        mToolsRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTokePhotoEnable(boolean value) {
        mImgTakePicture.setEnabled(value);
    }

    /**
     * 初始化相机控制器
     */
    private void initCameraContext() {
        mCameraView = findViewById(R.id.camera_view);
        mCustomViewContainer = findViewById(R.id.layout_custom_container);
        mCameraContext = new CameraContext(this,
                mCameraView.getCameraController(),
                mCustomViewContainer);
        // One finger: ACTION_DOWN triggers focus at the touch point. Two or more: the scale
        // detector updates mFactor, then calNewValue turns it into a zoom value in the range 0 to
        // 1. Returning false leaves the event unconsumed; this container also gets a click
        // listener in initViews.
        mCustomViewContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 判断手指是一个还是两个
                if (event.getPointerCount() == 1) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mCameraView.getCameraController().handleFocus(v, event);
                    }
                } else {
                    // Has to run before calNewValue, because ScaleGestureListener.onScale writes
                    // the mFactor that calNewValue reads and resets.
                    mGestureDetector.onTouchEvent(event);
                    // 放大镜头
                    if (mCurCameraPlugin.isSupportZoom()) {
                        if (mCurCameraPlugin.isSupportZoom()) {
                            // The cast to Camera1 reaches getOldValue and zoomCamera, which the
                            // CameraController type does not expose here.
                            Camera1 cameraController = (Camera1) mCameraView.getCameraController();
                            float oldValue = cameraController.getOldValue();
                            float newValue = calNewValue(oldValue, 0, 1);
                            Log.d("zoom", "onTouch: oldValue = " + oldValue + " newValue = " + newValue);
                            // calNewValue returns oldValue for steps within its threshold, so
                            // those steps never reach the camera.
                            if (newValue != oldValue) {
                                cameraController.zoomCamera(newValue);
                            }
                        }
                    }
                }
                return false;
            }
        });
    }

    @SuppressWarnings("all")
    private void initData() {
        mRequestCode = getIntent().getIntExtra("__RouterId__", -1);
        // Parcelable list of beans; each bean names a registered plugin ID and may carry tools,
        // code type, result protocol and a custom parameter.
        List<CameraPluginBean> cameraPlugins = getIntent().getParcelableArrayListExtra(EXTRA_CAMERA_PLUGINS);
        mSkipProtocol = getIntent().getStringExtra(EXTRA_SKIP_PROTOCOL);
        mTypeTextMap = (Map<String, String>) getIntent().getSerializableExtra(EXTRA_TYPE_TEXT_MAP);
        if (null == mTypeTextMap) {
            mTypeTextMap = new HashMap<>();
        }
        mCameraPluginList = new ArrayList<>();
        mMainTypeList = new ArrayList<>();
        for (CameraPluginBean bean : cameraPlugins) {
            ICameraPluginFactory pluginFactory = CameraPluginRegistry.getCameraPluginFactory(bean.getCameraPluginID());
            // An unregistered plugin ID logs an error, calls finish() and returns from initData,
            // so no further beans are processed.
            if (pluginFactory == null) {
                Log.e("CameraSDK", "camera plugin " + bean.getCameraPluginID() + " not register");
                finish();
                return;
            }
            CameraPlugin cameraPlugin = pluginFactory.newInstance(mCameraContext);
            // A layout resource of 0 means the plugin has no such view. Each view is inflated
            // against mCustomViewContainer for its layout params without being attached;
            // enterCameraPlugin attaches it later.
            if (0 != cameraPlugin.getMaskViewLayoutRes()) {
                cameraPlugin.setMaskView(LayoutInflater.from(this).inflate(cameraPlugin.getMaskViewLayoutRes(), mCustomViewContainer, false));
            }
            if (0 != cameraPlugin.getTipsViewLayoutRes()) {
                cameraPlugin.setTipsView(LayoutInflater.from(this).inflate(cameraPlugin.getTipsViewLayoutRes(), mCustomViewContainer, false));
            }
            if (0 != cameraPlugin.getActionViewLayoutRes()) {
                cameraPlugin.setActionView(LayoutInflater.from(this).inflate(cameraPlugin.getActionViewLayoutRes(), mCustomViewContainer, false));
            }
            if (0 != cameraPlugin.getmAssistActionViewLayoutRes()) {
                cameraPlugin.setAssistActionView(LayoutInflater.from(this).inflate(cameraPlugin.getmAssistActionViewLayoutRes(), mCustomViewContainer, false));
            }
            if (0 != cameraPlugin.getmBottomCenterViewLayoutRes()) {
                cameraPlugin.setBottomCenterView(LayoutInflater.from(this).inflate(cameraPlugin.getmBottomCenterViewLayoutRes(), mCustomViewContainer, false));
            }
            // A tools list in the bean replaces the plugin's default; only null falls back, so an
            // empty list from the bean gives no tools.
            cameraPlugin.setToolsPluginList(getToolsList(bean.getToolsList() == null ? cameraPlugin.getDefaultToolsList() : bean.getToolsList()));
            cameraPlugin.setCodeType(bean.getCodeType() == null ? "" : bean.getCodeType());

            cameraPlugin.setResultProtocol(bean.getResultProtocol());
            cameraPlugin.setCustomParam(bean.getCustomParam());
            // Keeps main types unique and in order of first appearance, e.g. beans of types A, B,
            // A give [A, B].
            if (!mMainTypeList.contains(cameraPlugin.getMainType())) {
                mMainTypeList.add(cameraPlugin.getMainType());
            }
            mCameraPluginList.add(cameraPlugin);

            // Called after all setters, so the plugin already holds its views, tools and
            // parameters when it is created.
            cameraPlugin.createPlugin(mCameraContext);
        }
        // 传递request code 到CameraContext
        mCameraContext.setRequestCode(mRequestCode);
        // 传递工具list变化响应
        mCameraContext.setToolsChangeListener(new CameraContext.NotifyToolsChangeListener() {
            // mToolsAdapter is created in initViews, so this callback depends on initViews having
            // run.
            @Override
            public void onNotifyToolsChange() {
                // 提示tools列表发生数据变化
                mToolsAdapter.notifyToolsChangeList();
            }
        });
        // 初始化手指操作类
        mGestureDetector = new ScaleGestureDetector(this, new ScaleGestureListener());
    }

    private void initViews() {
        mRootView = findViewById(R.id.layout_root);
        mImgTakePicture = findViewById(R.id.iv_take_picture);
        mMainTypeRecyclerView = findViewById(R.id.rv_main);
        mCameraPluginRecyclerView = findViewById(R.id.rv_camera_plugin);
        mToolsRecyclerView = findViewById(R.id.rv_tools);
        mBottomBarView = findViewById(R.id.layout_bottom_bar);
        mTopBarView = findViewById(R.id.layout_top_bar);
        mTxtSkip = findViewById(R.id.tv_skip);
        mLayoutAction = findViewById(R.id.layout_action);
        flCenterButton = findViewById(R.id.fl_center_button);
        mAssistLayoutAction = findViewById(R.id.assist_layout_action);
        findViewById(R.id.iv_back).setOnClickListener(this);
        mImgTakePicture.setOnClickListener(this);
        mCustomViewContainer.setOnClickListener(this);
        mTxtSkip.setOnClickListener(this);
        mLayoutAction.setOnClickListener(this);
        mAssistLayoutAction.setOnClickListener(this);
        // The skip text is shown only when a skip protocol was passed; otherwise it keeps its
        // layout visibility.
        if (!TextUtils.isEmpty(mSkipProtocol)) {
            mTxtSkip.setVisibility(View.VISIBLE);
        }
        mCameraView.setAsyncPreviewListener(new CameraView.PreviewListener() {
            @Override
            public void onPreviewFrame(byte[] data, int width, int height, int rotation) {
                // Frames arriving before any plugin is entered are dropped; each frame carries the
                // mask rectangle mapped into frame coordinates.
                if (null != mCurCameraPlugin) {
                    PreviewData previewData = new PreviewData(data, width, height, rotation);
                    // 进行坐标系的转换
                    previewData.setRect(getRect());
                    mCurCameraPlugin.previewCallback(previewData, mCameraContext);
                }
            }
        });
        // With one main type the selector row is hidden; with two or more it is shown.
        if (null == mMainTypeList || mMainTypeList.size() == 1) {
            mMainTypeRecyclerView.setVisibility(View.GONE);
        } else {
            mMainTypeRecyclerView.setVisibility(View.VISIBLE);
        }
        MainTypeAdapter mainTypeAdapter = new MainTypeAdapter(mMainTypeList, mTypeTextMap);
        mainTypeAdapter.setMainTypeSelectedListener(new MainTypeAdapter.OnMainTypeSelectedListener() {
            @Override
            public void onMainTypeSelected(MainType mainType, int pos) {
                enterMainType(mainType);
            }
        });
        mMainTypeRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mMainTypeRecyclerView.setAdapter(mainTypeAdapter);

        mPluginAdapter = new CameraPluginAdapter();
        mPluginAdapter.setOnPluginSelectedListener(new CameraPluginAdapter.OnPluginSelectedListener() {
            @Override
            public void onPluginSelected(CameraPlugin cameraPlugin, int pos) {
                enterCameraPlugin(cameraPlugin, true);
            }
        });
        mCameraPluginRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mCameraPluginRecyclerView.setAdapter(mPluginAdapter);

        mToolsAdapter = new ToolsPluginAdapter();
        mToolsAdapter.setOnToolsClickListener(new ToolsPluginAdapter.OnToolsClickListener() {
            @Override
            public void onToolsClick(ToolsPlugin plugin, int pos) {
                // Tool clicks receive whichever plugin is current at click time, not the plugin
                // the tools were built for.
                plugin.clickTools(mCameraContext, mCurCameraPlugin);
            }
        });
        mToolsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mToolsRecyclerView.setAdapter(mToolsAdapter);
    }

    /**
     * Maps the mask rectangle from view coordinates into preview-frame coordinates, turning the
     * view's x axis into the frame's y axis and the view's y axis into the frame's x axis.
     */
    private Rect getRect() {
        // 将预览尺寸映射到View的尺寸
        CameraMaskView customViewContainer = mCameraContext.getCustomViewContainer();
        Rect maskViewRect = customViewContainer.getMaskViewRect();
        Size size = mCameraContext.getCameraController().getPreviewSize();
        Size surfaceSize = mCameraContext.getCameraController().getSurfaceSize();

        // Frame pixels per view pixel across the width: the short side of the preview,
        // size.height, is matched to the container width.
        float standard = size.height * 1.0f / customViewContainer.getWidth();
        // 如果高比宽大，需要针对x轴进行调整
        float ration = (surfaceSize.width * 1.0f / surfaceSize.height) / ((size.height * 1.0f / size.width));
        // ration compares the surface aspect with the preview's short/long aspect; below 1 the
        // scale shrinks by the same ratio, and at 1 or above it is kept.
        if (ration < 1) {
            standard = ration * standard;
        }
        // Example with a 1280x960 preview, a 1080-wide container and ration 1: standard is about
        // 0.889. A mask of left 100, top 200, right 980, bottom 1000 gives Rect(177, 88, 888,
        // 871), since Rect takes left, top, right, bottom.
        int top = (int) (maskViewRect.top * standard);
        int left = (int) (size.height - maskViewRect.right * standard);
        int right = (int) (maskViewRect.bottom * standard);
        int bottom = (int) (size.height - maskViewRect.left * standard);
        return new Rect(top, left, right, bottom);
    }

    @Override
    public void onClick(View v) {
        // The debounce covers every view routed here, including the mask container, so one tap can
        // hold back the shutter for 800 ms.
        if (isFastDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.iv_take_picture) {
            // If storage permission is missing, a request is started and this tap is dropped; the
            // user must tap again after granting. The bitmap goes to the plugin current when the
            // picture arrives.
            if (checkPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE) && null != mCurCameraPlugin) {
                mCameraView.getCameraController().takePicture(new CameraController.CameraTakePictureListener() {
                    @Override
                    public void onPictureTaken(Bitmap bitmap) {
                        mCurCameraPlugin.takePicture(mCameraContext, bitmap);
                    }
                });
            }

        } else if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.tv_skip) {
            try {
                // The screen closes only if parsing and calling the skip protocol succeed; an
                // exception is printed and the screen stays open.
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
     * 判断是否是快速双击
     *
     * @return true表示快速双击
     */
    public boolean isFastDoubleClick() {
        // lastClickTime starts at 0, so the first click passes. It is updated only on accepted
        // clicks: with one accepted at 1000 ms, a tap at 1500 is rejected (500 < 800) and a tap at
        // 1900 is accepted (900 since 1000).
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD < TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without camera permission this starts a request instead, and onRequestPermissionsResult
        // starts the preview once it is granted.
        if (checkPermissions(Manifest.permission.CAMERA)) {
            if (null != mCameraView) {
                mCameraView.start();
            }
        }
        if (null != mCurCameraPlugin) {
            mCurCameraPlugin.cameraResume(mCameraContext);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mCameraView) {
            mCameraView.stop();
        }
        if (null != mCurCameraPlugin) {
            mCurCameraPlugin.cameraPause(mCameraContext);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mCameraView) {
            mCameraView.destroy();
        }
        // Drops the Router callback registered under the request code read in initData.
        Router.removeCallback(mRequestCode);
        if (null != mCurCameraPlugin) {
            mCurCameraPlugin.releasePlugin(mCameraContext);
        }
    }

    /**
     * 相应主类型相机插件
     *
     * @param mainType
     */
    private void showCameraPlugin(MainType mainType) {
        List<CameraPlugin> plugins = findCameraPluginList(mainType);
        // A switcher is shown only when the type has two or more plugins; with one plugin the
        // adapter keeps its old data, hidden.
        if (null != plugins && plugins.size() > 1) {
            // 需要显示插件切换
            mCameraPluginRecyclerView.setVisibility(View.VISIBLE);
            mPluginAdapter.updateData(plugins);
        } else {
            // 不需要显示，隐藏
            mCameraPluginRecyclerView.setVisibility(View.GONE);
        }
    }

    private void enterMainType(final MainType mainType) {
        // Takes the first plugin of this type in bean order; it sets the facing passed to
        // setPreviewParameters and is the one entered.
        CameraPlugin cameraPlugin = findFirstPlugin(mainType);

        // 将预览分辨率设置为全屏宽高比，去除黑边
        if (mainType == MainType.TYPE_TAKE_PICTURE || mainType == MainType.TYPE_TAKE_SCAN) {
            // 如果是拍照，高使用4：3。宽固定。
            mCameraView.getCameraController().setPreviewParameters(cameraPlugin.isCameraFacingFront(), new Size(1280, 960));
        } else {
            // Picture and scan types use a 4:3 preview (1280x960); every other type uses 16:9
            // (1280x720).
            mCameraView.getCameraController().setPreviewParameters(cameraPlugin.isCameraFacingFront(), new Size(1280, 720));
        }
        // Before the first layout pass, for example when called from onCreate, the root height is
        // 0, so relayout is posted to run after layout.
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

        showCameraPlugin(mainType);

        // false skips the facing check, because setPreviewParameters above already received this
        // plugin's facing.
        enterCameraPlugin(cameraPlugin, false);
    }


    /**
     * Sizes the views around a full-width 4:3 preview. leftHeight is the height left below it,
     * e.g. 1080x1920 gives 1920 - 1440 = 480. A screen taller than 1.8:1, such as 1080x2340,
     * pushes the preview and mask down by the top bar height and takes that height from
     * leftHeight: 900 - 150 = 750 with a 150-pixel bar.
     */
    private void relayout(MainType mainType) {
        int width = mRootView.getWidth();
        int height = mRootView.getHeight();
        int leftHeight = height - width * 4 / 3;
        // 遮罩背景的高度，用于将对焦的范围固定在预览界面内
        int maskBottomMargin = 0;
        // 兼容特殊外形手机（18:9）的TopBar
        // 策略是 top bar 采用margin的形式，进行顶起，底部也需要进行缩进
        int topMargin = 0;
        if (height * 1.0f / width > 1.8) {
            // 长窄机型
            leftHeight -= mTopBarView.getHeight();

            topMargin = mTopBarView.getHeight();
        }
        MarginLayoutParams params = (MarginLayoutParams) mCameraView.getLayoutParams();
        // Layout params are written back only when a value changes, since each setLayoutParams
        // call requests a new layout.
        if (params.topMargin != topMargin) {
            params.topMargin = topMargin;
            mCameraView.setLayoutParams(params);
        }

        // 拍照和扫描类型，遮罩底部留出底部栏的高度
        if (mainType == MainType.TYPE_TAKE_SCAN || mainType == MainType.TYPE_TAKE_PICTURE) {
            // 扫描类型
            maskBottomMargin = leftHeight;
        }
        // For picture and scan the mask stops above the bottom bar so focus taps stay on the
        // preview; other types let the mask reach the bottom.
        MarginLayoutParams maskParams = (MarginLayoutParams) mCustomViewContainer.getLayoutParams();
        if (maskParams.bottomMargin != maskBottomMargin || maskParams.topMargin != topMargin) {
            maskParams.bottomMargin = maskBottomMargin;
            maskParams.topMargin = topMargin;
            mCustomViewContainer.setLayoutParams(maskParams);
        }

        ViewGroup.LayoutParams bottomParam = mBottomBarView.getLayoutParams();
        if (bottomParam.height != leftHeight) {
            bottomParam.height = leftHeight;
            mBottomBarView.setLayoutParams(bottomParam);
        }

        // Other types hide the shutter and place the plugin row 103 dp above the bottom of the
        // leftover area, e.g. density 3 and leftHeight 900 give 900 - 309 = 591.
        MarginLayoutParams pluginParam = (MarginLayoutParams) mCameraPluginRecyclerView.getLayoutParams();
        if (mainType == MainType.TYPE_TAKE_PICTURE || mainType == MainType.TYPE_TAKE_SCAN) {
            pluginParam.topMargin = 0;
            mImgTakePicture.setVisibility(View.VISIBLE);
        } else {
            float scale = getResources().getDisplayMetrics().density;
            pluginParam.topMargin = (int) (leftHeight - scale * 103);
            mImgTakePicture.setVisibility(View.GONE);
        }
        mCameraPluginRecyclerView.setLayoutParams(pluginParam);
    }

    /**
     * 进插件前调用
     *
     * @param cameraPlugin
     */
    private void enterCameraPlugin(CameraPlugin cameraPlugin, boolean needCheckSwitchCamera) {
        // Flash is switched off on every plugin change, including entering the first plugin.
        CameraController cameraController = mCameraView.getCameraController();
        cameraController.setFlashMode("off");
        // Only a user pick within a type checks facing; the camera is toggled when the current
        // facing differs from the plugin's.
        if (needCheckSwitchCamera) {
            // 获取当前相机方向，如果与需要切换的插件不同，则进行切换
            if (cameraController.isFacingFront() != cameraPlugin.isCameraFacingFront()) {
                cameraController.toggleCamera();
            }
        }
        // The old plugin leaves before the new one enters; picking the plugin that is already
        // current calls leavePlugin and then enterPlugin on the same object.
        if (null != mCurCameraPlugin) {
            mCurCameraPlugin.leavePlugin(mCameraContext);
        }
        cameraPlugin.enterPlugin(mCameraContext);
        // Clearing the container removes the previous plugin's mask and tips before the new views
        // are added.
        mCustomViewContainer.removeAllViews();
        if (null != cameraPlugin.getMaskView()) {
            mCustomViewContainer.addMaskView(cameraPlugin.getMaskView(), cameraPlugin.getBgColor());
        }
        if (null != cameraPlugin.getTipsView()) {
            mCustomViewContainer.addView(cameraPlugin.getTipsView());
        }
        mLayoutAction.removeAllViews();
        if (null != cameraPlugin.getActionView()) {
            mLayoutAction.addView(cameraPlugin.getActionView());
        }
        if (flCenterButton.getChildCount() != 1) {
            flCenterButton.removeViewAt(1);
        }
        if (cameraPlugin.getBottomCenterView() != null) {
            flCenterButton.addView(cameraPlugin.getBottomCenterView());
        }

        // The assist area is emptied each time; it is set visible only when the new plugin has an
        // assist view.
        mAssistLayoutAction.removeAllViews();
        if (null != cameraPlugin.getAssistActionView()) {
            mAssistLayoutAction.addView(cameraPlugin.getAssistActionView());
            mAssistLayoutAction.setVisibility(View.VISIBLE);
        }
        // Set only after enterPlugin, so during enterPlugin mCurCameraPlugin still refers to the
        // previous plugin. Preview callbacks are then enabled only when the new plugin has a
        // preview callback.
        mCurCameraPlugin = cameraPlugin;

        // 刷新Tools项
        showTools(cameraPlugin.getToolsPluginArray());
        // 设置是否需要主动进行预览回调
        mCameraView.setNeedPreviewCallback(mCurCameraPlugin.getPreviewCallback() != null);
    }

    /**
     * Builds a new tool instance per entry, so plugins never share tool objects. Null or empty
     * names are skipped; an unregistered name logs an error, calls finish() and returns the tools
     * built so far.
     */
    private List<ToolsPlugin> getToolsList(List<String> list) {
        List<ToolsPlugin> pluginList = new ArrayList<>();
        if (list != null) {
            for (String item : list) {
                if (!TextUtils.isEmpty(item)) {
                    IToolsPluginFactory pluginFactory = CameraPluginRegistry.getToolsPluginFactory(item);
                    if (pluginFactory == null) {
                        Log.e("CameraSDK", "tools  " + item + " not register");
                        finish();
                        return pluginList;
                    }
                    pluginList.add(pluginFactory.newInstance());
                }
            }
        }
        return pluginList;
    }

    private void showTools(List<ToolsPlugin> list) {
        mToolsAdapter.updateList(list);
    }


    /**
     * Returns the first match in the order plugins were added, or null when no plugin has this
     * main type.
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
     * Always returns a list, empty when nothing matches, so callers need no null check for an
     * unknown type.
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
     * Activity-level fallback for touches that no view consumed; only multi-pointer events are
     * handled, with the same zoom path as the mask container listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 判断手指是一个还是两个
        if (event.getPointerCount() != 1) {
            mGestureDetector.onTouchEvent(event);
            // 放大镜头
            if (mCurCameraPlugin.isSupportZoom()) {
                Camera1 cameraController = (Camera1) mCameraView.getCameraController();
                float oldValue = cameraController.getOldValue();
                float newValue = calNewValue(oldValue, 0, 1);
                Log.d("zoom", "onTouch: oldValue = " + oldValue + " newValue = " + newValue);
                if (newValue != oldValue) {
                    cameraController.zoomCamera(newValue);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * @param oldValue 旧值
     * @param min      最小值
     * @param max      最大值
     * @return
     */
    private float calNewValue(float oldValue, int min, int max) {
        // mFactor is reset right away, so each onScale value is applied once. Example: oldValue
        // 0.3 and a scale factor of 1.1 give mFactor 0.15 and newValue 0.45; the result is clamped
        // to min..max.
        float newValue = oldValue + mFactor * (max - min);
        mFactor = 0;
        if (newValue < min) {
            newValue = min;
        }
        if (newValue > max) {
            newValue = max;
        }
        // Half of one fiftieth of the range, 0.01 for 0..1; results within that distance of
        // oldValue are snapped back to oldValue, so the caller skips zoomCamera.
        float thr = (max - min) / 50.0f / 2.0f;
        // 防止调用得过于频繁
        if (newValue >= (oldValue - thr) && newValue <= (oldValue + thr)) {
            newValue = oldValue;
        }
        return newValue;
    }

    /**
     * 判断两个触摸点之间的距离
     *
     * @param event 事件
     * @return 两个触摸点的距离
     */
    private static float getFingerSpacing(MotionEvent event) {
        // Euclidean distance between pointers 0 and 1, e.g. dx 30 and dy 40 give 50. With fewer
        // than two pointers the index lookup throws IllegalArgumentException and 0 is returned.
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Before API 23 permissions are granted at install time, so this returns true. From API 23 a
     * missing permission starts a request and returns false; the caller learns the result only in
     * onRequestPermissionsResult.
     */
    private boolean checkPermissions(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int checkSelfPermission = checkSelfPermission(permission);
        boolean permissionNeeded = checkSelfPermission != PackageManager.PERMISSION_GRANTED;
        if (permissionNeeded) {
            requestPermissions(new String[]{permission}, PERMISSION_REQUEST_CODE);
        }

        return !permissionNeeded;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are matched by permission name, not index. Denied camera permission shows a
        // toast and closes the screen; denied storage permission shows a toast and keeps the
        // screen open.
        for (int i = 0; i < permissions.length; i++) {
            switch (permissions[i]) {
                case Manifest.permission.CAMERA:
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        mCameraView.start();
                    } else {
                        Toast.makeText(this, "\u8bf7\u5728\u7cfb\u7edf\u8bbe\u7f6e\u4e2d\u5f00\u542f\u76f8\u673a\u6743\u9650", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(this, "\u8bf7\u5728\u7cfb\u7edf\u8bbe\u7f6e\u4e2d\u5f00\u542f\u6587\u4ef6\u8bfb\u5199\u6743\u9650", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets a screen opened from here, for example through the skip protocol or a plugin, close
        // this one as well by returning RESULT_CODE_FINISH.
        if (resultCode == RESULT_CODE_FINISH) {
            finish();
        }
    }

    /**
     * Turns pinch scale into the mFactor read by calNewValue.
     */
    class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Overwrites mFactor rather than adding to it: a scale factor of 1.1 gives 0.15 and
            // 0.9 gives -0.15.
            mFactor = 1.5f * (detector.getScaleFactor() - 1);
            return true;
        }
    }
}
