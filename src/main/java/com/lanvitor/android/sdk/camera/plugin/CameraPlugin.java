/*
 * Describes one camera mode as a plugin object that the camera host drives during preview.
 * Instances come only from Builder.build, which copies views, layout resources, flags and optional
 * listeners into the plugin; the tools list, code type and result protocol are set afterwards
 * through setters. The host calls createPlugin, enterPlugin, cameraResume, cameraPause,
 * leavePlugin and releasePlugin, and each forwards to the lifecycle listener when one is set.
 * Entering pushes the current lens facing to every tool plugin and leaving resets them.
 * takePicture hands the captured bitmap to a raw listener and, optionally, a scaled and
 * mask-cropped copy to a second listener.
 */
package com.lanvitor.android.sdk.camera.plugin;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera.CameraInfo;
import android.view.View;

import com.lanvitor.android.sdk.camera.CameraConfig;
import com.lanvitor.android.sdk.camera.CameraContext;
import com.lanvitor.android.sdk.camera.CameraController;
import com.lanvitor.android.sdk.camera.PreviewData;
import com.lanvitor.android.sdk.camera.Size;
import com.lanvitor.android.sdk.camera.enums.MainType;
import com.lanvitor.android.sdk.camera.model.VideoModel;
import com.lanvitor.android.sdk.camera.views.CameraMaskView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 插件。
 * 相机场景状态机中会有一些状态，比如：
 * 银行卡识别状态、二维码状态、身份证状态等等。
 * 每个状态在相机中都有独有的相机行为。
 * 不同的状态可以定制不同的相机行为, 这些插件在相机预览期间处于运行状态。
 */
public class CameraPlugin {

    private String mPluginId;
    private String mPluginName;
    private MainType mMainType;
    /**
     * Optional; when null, every lifecycle dispatch method below does nothing.
     */
    private ICameraPluginLifecycle mPluginLifecycle;
    private ICameraPreviewCallback mPreviewCallback;
    private View mMaskView;
    private View mTipsView;
    private View mBottomCenterView;
    private View mAssistActionView;
    private int mMaskViewLayoutRes;
    private int mActionViewLayoutRes;
    private int mBottomCenterViewLayoutRes;
    private int mAssistActionViewLayoutRes;
    private int mTipsViewLayoutRes;
    private int mBgColor;// 扫描整个背景颜色
    private OnTakePictureListener mTakePictureListener;
    /**
     * Receives the picture after it is scaled to the preview size and cropped to the mask
     * rectangle; it may be set together with mTakePictureListener, in which case both fire for one
     * picture.
     */
    private OnTakePictureListener mTakeCropPictureListener;
    private OnReceiveImagePathListener mReceiveImagePathListener;
    private OnActionClickListener mActionClickListener;
    private OnActionClickListener mAssistActionClickListener;
    private OnRecordVideoListener recordVideoListener;
    /**
     * Filled from Builder.setDefaultToolsList; this class only stores and returns it.
     */
    private List<String> mDefaultToolsList;
    private boolean mIsCameraFacingFront = false; // 是否默认开启前置摄像头模式
    private boolean mIsSupportZoom = false; // 是否支持缩放
    private boolean showBackIcon = true;
    private String mCodeType;//扫描的码类型
    /**
     * Stays -1 unless the builder supplies another value; this class only stores and returns it.
     */
    private int maxVideoDuration = -1;
    private View bottomPluginView;

    private String mResultProtocol;//返回的协议类型

    private Map<String, Object> customParam;

    private List<ToolsPlugin> mToolsPluginList;//工具栏

    private View mActionView;

    /**
     * Private so that Builder.build is the only way to create a plugin; the constructor sets the
     * three identity fields and build fills in the rest.
     */
    private CameraPlugin(MainType mainType, String pluginId, String pluginName) {
        this.mMainType = mainType;
        this.mPluginId = pluginId;
        this.mPluginName = pluginName;
    }

    /**
     * Builds a CameraConfig from the controller's current facing (front or back) and offers it to
     * each tool plugin. Returns true when at least one tool reports a change, and false when the
     * list is null or empty.
     */
    private boolean changeToolsState(CameraContext context) {
        CameraController cameraController = context.getCameraController();
        CameraConfig config = new CameraConfig(cameraController.isFacingFront() ? CameraInfo.CAMERA_FACING_FRONT : CameraInfo.CAMERA_FACING_BACK);
        boolean isChange = false;
        if (mToolsPluginList != null) {
            for (ToolsPlugin plugin : mToolsPluginList) {
                // There is no early exit, so every tool receives the config even after an earlier
                // tool has already reported a change.
                if (plugin.notifyCameraConfigChange(context, config)) {
                    isChange = true;
                }
            }
        }
        return isChange;
    }

    /**
     * Runs the tool update and asks the context to refresh the tools only when some tool reported
     * a change; an unchanged facing causes no refresh.
     */
    public void notifyCameraConfigChange(CameraContext context) {
        if (changeToolsState(context)) {
            context.notifyToolsStateChange();
        }
    }

    /**
     * Resets every tool plugin and does nothing when no tools list was set; leavePlugin calls this
     * before notifying the lifecycle listener.
     */
    public void reset() {
        if (mToolsPluginList != null) {
            for (ToolsPlugin plugin : mToolsPluginList) {
                plugin.reset();
            }
        }
    }

    public String getResultProtocol() {
        return mResultProtocol;
    }

    public void setResultProtocol(String resultProtocol) {
        this.mResultProtocol = resultProtocol;
    }

    public Map<String, Object> getCustomParam() {
        return customParam;
    }

    public void setCustomParam(Map<String, Object> customParam) {
        this.customParam = customParam;
    }


    public String getPluginId() {
        return mPluginId;
    }

    public String getPluginName() {
        return mPluginName;
    }

    public MainType getMainType() {
        return mMainType;
    }

    public View getMaskView() {
        return mMaskView;
    }

    public View getBottomPluginView() {
        return bottomPluginView;
    }

    public int getBgColor() {
        return mBgColor;
    }

    public View getTipsView() {
        return mTipsView;
    }

    public OnRecordVideoListener getRecordVideoListener() {
        return recordVideoListener;
    }

    public int getMaskViewLayoutRes() {
        return mMaskViewLayoutRes;
    }

    public int getActionViewLayoutRes() {
        return mActionViewLayoutRes;
    }

    public int getTipsViewLayoutRes() {
        return mTipsViewLayoutRes;
    }

    public void setMaskView(View maskView) {
        this.mMaskView = maskView;
    }

    public void setBottomPluginView(View view) {
        bottomPluginView = view;
    }

    public View getAssistActionView() {
        return mAssistActionView;
    }

    public void setAssistActionView(View assistActionView) {
        this.mAssistActionView = assistActionView;
    }

    public void setBottomCenterView(View bottomCenterView) {
        this.mBottomCenterView = bottomCenterView;
    }

    public View getBottomCenterView() {
        return mBottomCenterView;
    }

    public int getmAssistActionViewLayoutRes() {
        return mAssistActionViewLayoutRes;
    }

    public void setmAssistActionViewLayoutRes(int mAssistActionViewLayoutRes) {
        this.mAssistActionViewLayoutRes = mAssistActionViewLayoutRes;
    }

    public int getmBottomCenterViewLayoutRes() {
        return mBottomCenterViewLayoutRes;
    }

    public void setmBottomCenterViewLayoutRes(int mBottomCenterViewLayoutRes) {
        this.mBottomCenterViewLayoutRes = mBottomCenterViewLayoutRes;
    }

    public void setTipsView(View tipsView) {
        this.mTipsView = tipsView;
    }

    public void setActionView(View actionView) {
        mActionView = actionView;
    }

    public View getActionView() {
        return mActionView;
    }

    public boolean isShowBackIcon() {
        return showBackIcon;
    }

    public void setShowBackIcon(boolean showBackIcon) {
        this.showBackIcon = showBackIcon;
    }

    public boolean isCameraFacingFront() {
        return mIsCameraFacingFront;
    }

    public boolean isSupportZoom() {
        return mIsSupportZoom;
    }

    public List<String> getDefaultToolsList() {
        return mDefaultToolsList;
    }

    public ICameraPreviewCallback getPreviewCallback() {
        return mPreviewCallback;
    }

    public int getMaxVideoDuration() {
        return maxVideoDuration;
    }

    /**
     * Forwards a preview frame with this plugin as the third argument; the frame is dropped when
     * no preview callback was configured.
     */
    public void previewCallback(PreviewData previewData, CameraContext cameraContext) {
        if (mPreviewCallback != null) {
            mPreviewCallback.onPreviewFrame(previewData, cameraContext, this);
        }
    }

    /**
     * Delivers the captured bitmap in up to two forms. The raw listener gets the bitmap exactly as
     * passed in, before any scaling. The crop listener gets a copy that is first scaled to cover
     * the rotated preview size and then cut to the mask view rectangle, mapped from view to bitmap
     * coordinates. The crop path reads the bitmap's size directly, so a bitmap must be passed
     * whenever a crop listener is set.
     */
    public void takePicture(CameraContext cameraContext, Bitmap bitmap) {
        if (mTakePictureListener != null) {
            mTakePictureListener.onTakePicture(cameraContext, this, bitmap);
        }
        if (mTakeCropPictureListener != null) {
            CameraMaskView customViewContainer = cameraContext.getCustomViewContainer();
            Rect maskViewRect = customViewContainer.getMaskViewRect();
            Size cameraSize = cameraContext.getCameraController().getPreviewSize();
            // 缩放到和预览宽一致
            // 相机中拍照是默认向右旋转90°，所以照片宽实际上是预览高，照片高实际上是预览宽
            if (bitmap.getWidth() != cameraSize.height || bitmap.getHeight() != cameraSize.width) {
                // getScale takes the larger of the two ratios, so the scaled bitmap covers both
                // target sides and may exceed one of them. Example: a 1920x1080 preview gives a
                // target of 1080x1920; an 800x1280 bitmap has ratios 1.35 and 1.5, so the scale is
                // 1.5 and the result is 1200x1920.
                float scale = getScale(bitmap, cameraSize.height, cameraSize.width);
                bitmap = scaleBitmap(bitmap, scale);
            }

            // 进行裁剪
            // 这里默认根据宽计算缩放比例
            // 此处相机中视图默认横向显示，所以要与预览保证一致
            float scale = cameraSize.height * 1.0f / customViewContainer.getWidth();
            Rect cropRect = new Rect((int) (maskViewRect.left * scale),
                    (int) (maskViewRect.top * scale),
                    (int) (maskViewRect.right * scale),
                    (int) (maskViewRect.bottom * scale));

            // roiWidth and roiHeight are the crop's right and bottom edges. When an edge reaches
            // or passes the bitmap's edge, the width or height is cut to what remains from left or
            // top, so createBitmap stays inside the image. Example: with a bitmap width of 1080
            // and a crop from 90 to 1100, the width becomes 990 instead of 1010.
            int roiWidth = cropRect.left + cropRect.width();
            int roiHeight = cropRect.top + cropRect.height();
            bitmap = Bitmap.createBitmap(bitmap,
                    cropRect.left, cropRect.top,
                    roiWidth >= bitmap.getWidth() ? bitmap.getWidth() - cropRect.left : cropRect.width(),
                    roiHeight >= bitmap.getHeight() ? bitmap.getHeight() - cropRect.top : cropRect.height());
            // The listener receives the cropped bitmap, not the one passed in.
            mTakeCropPictureListener.onTakePicture(cameraContext, this, bitmap);
        }
    }

    /**
     * Returns the factor that makes both source sides at least as large as the target sides;
     * targets smaller than the source give a factor below 1.
     */
    private float getScale(Bitmap source, int targetWidth, int targetHeight) {
        return Math.max(targetWidth * 1.0f / source.getWidth(), targetHeight * 1.0f / source.getHeight());
    }

    /**
     * Truncates the scaled sizes toward zero and asks for filtered scaling.
     */
    private Bitmap scaleBitmap(Bitmap source, float scale) {
        int width = (int) (source.getWidth() * scale);
        int height = (int) (source.getHeight() * scale);
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    /**
     * Dispatches the main action click; nothing happens without a listener.
     */
    public void clickAction(CameraContext cameraContext) {
        if (mActionClickListener != null) {
            mActionClickListener.onActionClick(cameraContext, this);
        }
    }

    /**
     * Works like clickAction but uses the separate listener for the assist action.
     */
    public void clickAssistAction(CameraContext cameraContext) {
        if (mAssistActionClickListener != null) {
            mAssistActionClickListener.onActionClick(cameraContext, this);
        }
    }

    /**
     * Forwards an image path to the listener together with this plugin; the path is ignored when
     * no listener is set.
     */
    public void receiveImagePath(CameraContext cameraContext, String imagePath) {
        if (mReceiveImagePathListener != null) {
            mReceiveImagePathListener.onReceiveImagePath(cameraContext, this, imagePath);
        }
    }

    public void createPlugin(CameraContext cameraContext) {
        if (mPluginLifecycle != null) {
            mPluginLifecycle.onCreatePlugin(cameraContext, this);
        }
    }

    /**
     * Syncs tool plugins with the current facing before onEnterPlugin runs, so the listener sees
     * tool state that matches the camera. Unlike notifyCameraConfigChange, this never asks the
     * context to refresh the tools.
     */
    public void enterPlugin(CameraContext cameraContext) {
        changeToolsState(cameraContext);
        if (mPluginLifecycle != null) {
            mPluginLifecycle.onEnterPlugin(cameraContext, this);
        }
    }

    public void cameraResume(CameraContext cameraContext) {
        if (mPluginLifecycle != null) {
            mPluginLifecycle.onCameraResume(cameraContext, this);
        }
    }

    public void cameraPause(CameraContext cameraContext) {
        if (mPluginLifecycle != null) {
            mPluginLifecycle.onCameraPause(cameraContext, this);
        }
    }

    /**
     * Resets the tools before onLeavePlugin runs, so the next enterPlugin starts from reset tool
     * state.
     */
    public void leavePlugin(CameraContext cameraContext) {
        reset();
        if (mPluginLifecycle != null) {
            mPluginLifecycle.onLeavePlugin(cameraContext, this);
        }
    }

    public void releasePlugin(CameraContext cameraContext) {
        if (mPluginLifecycle != null) {
            mPluginLifecycle.onReleasePlugin(cameraContext, this);
        }
    }

    /**
     * Stores the given list reference itself, so later changes to that list are seen by
     * changeToolsState and reset.
     */
    public void setToolsPluginList(List<ToolsPlugin> toolsPluginList) {
        mToolsPluginList = toolsPluginList;
    }

    public List<ToolsPlugin> getToolsPluginArray() {
        return mToolsPluginList;
    }

    public void setCodeType(String codeType) {
        mCodeType = codeType;
    }

    public String getCodeType() {
        return mCodeType;
    }

    /**
     * Hooks called by the matching dispatch methods above; each one receives this plugin as its
     * second argument.
     */
    public interface ICameraPluginLifecycle {
        void onCreatePlugin(CameraContext cameraContext, CameraPlugin plugin);

        void onEnterPlugin(CameraContext cameraContext, CameraPlugin plugin);

        void onCameraResume(CameraContext cameraContext, CameraPlugin plugin);

        void onCameraPause(CameraContext cameraContext, CameraPlugin plugin);

        void onLeavePlugin(CameraContext cameraContext, CameraPlugin plugin);

        void onReleasePlugin(CameraContext cameraContext, CameraPlugin plugin);
    }

    /**
     * 预览帧回调
     */
    public interface ICameraPreviewCallback {
        void onPreviewFrame(PreviewData previewData, CameraContext cameraContext, CameraPlugin plugin);
    }

    public interface OnTakePictureListener {
        void onTakePicture(CameraContext cameraContext,
                           CameraPlugin plugin, Bitmap bitmap);
    }

    public interface OnReceiveImagePathListener {
        void onReceiveImagePath(CameraContext cameraContext,
                                CameraPlugin plugin, String imagePath);
    }

    /**
     * Held and exposed through getRecordVideoListener; this class only stores and returns it and
     * never calls it.
     */
    public interface OnRecordVideoListener {
        void onStartRecordVideo(CameraContext cameraContext, CameraPlugin plugin);

        void onRecordTimeChange(CameraContext cameraContext, CameraPlugin plugin, int recordSecond);

        void onPauseRecord(CameraContext cameraContext, CameraPlugin plugin);

        void onRecordFinished(CameraContext cameraContext, CameraPlugin plugin, VideoModel videoModel);

        void onCancelRecord(CameraContext cameraContext, CameraPlugin plugin);
    }

    public interface OnActionClickListener {
        void onActionClick(CameraContext cameraContext, CameraPlugin plugin);
    }

    /**
     * Supplies empty defaults for five of the six hooks; onEnterPlugin has no body here, so
     * concrete subclasses must still implement it.
     */
    public static abstract class SimpleLifecycle implements ICameraPluginLifecycle {

        @Override
        public void onCreatePlugin(CameraContext cameraContext, CameraPlugin plugin) {

        }

        @Override
        public void onCameraResume(CameraContext cameraContext, CameraPlugin plugin) {

        }

        @Override
        public void onCameraPause(CameraContext cameraContext, CameraPlugin plugin) {

        }

        @Override
        public void onLeavePlugin(CameraContext cameraContext, CameraPlugin plugin) {

        }

        @Override
        public void onReleasePlugin(CameraContext cameraContext, CameraPlugin plugin) {

        }
    }

    /**
     * Collects settings and copies them into a new plugin in build. Unset ints stay 0, views and
     * listeners stay null, showBackIcon stays true and maxVideoDuration stays -1. build performs
     * no checks, so an unset mainType, pluginId or pluginName reaches the plugin as null.
     */
    public static class Builder {
        //必须传递
        MainType mainType;
        String pluginId;
        String pluginName;
        //可选
        ICameraPluginLifecycle cameraPluginListener;
        OnReceiveImagePathListener receiveImagePathListener;
        ICameraPreviewCallback previewCallback;
        View bottomPluginView;
        OnTakePictureListener takePictureClickListener;
        OnRecordVideoListener recordVideoListener;
        OnTakePictureListener takeCropPictureListener;
        OnActionClickListener actionClickListener;
        OnActionClickListener mAssistActionClickListener;
        View maskView;
        View tipsView;
        int maskViewLayoutRes;
        int actionViewLayoutRes;
        int mBottomCenterViewLayoutRes;
        int mAssistActionViewLayoutRes;
        int tipsViewLayoutRes;
        int bgColor;
        List<String> defaultToolsList;
        boolean cameraFacingFront = false; // 是否默认开启前置摄像头模式
        boolean isSupportZoom = false; // 是否支持缩放
        boolean showBackIcon = true;
        Map<String, Object> customParam;
        View mActionView;
        View mAssistActionView;
        View mBottomCenterView;
        int maxVideoDuration = -1;

        public Builder() {

        }

        /**
         * 设置插件类型
         *
         * @param pluginId   插件ID
         * @param pluginName 插件名称
         * @return this
         */
        public Builder setPluginType(String pluginId, String pluginName) {
            this.pluginId = pluginId;
            this.pluginName = pluginName;
            return this;
        }

        public Builder setCameraPluginLifecycleListener(ICameraPluginLifecycle cameraPluginLifecycleListener) {
            this.cameraPluginListener = cameraPluginLifecycleListener;
            return this;
        }

        public Builder setCameraPreviewCallback(ICameraPreviewCallback previewCallback) {
            this.previewCallback = previewCallback;
            return this;
        }

        public Builder setBottomPluginView(View bottomPluginView) {
            this.bottomPluginView = bottomPluginView;
            return this;
        }

        public Builder setOnTakePictureListener(OnTakePictureListener takePictureClickListener) {
            this.takePictureClickListener = takePictureClickListener;
            return this;
        }

        public Builder setOnTakeCropPictureListener(OnTakePictureListener takeCropPictureListener) {
            this.takeCropPictureListener = takeCropPictureListener;
            return this;
        }

        /**
         * Action按钮发生回调
         */
        public Builder setOnActionClickListener(OnActionClickListener actionClickListener) {
            this.actionClickListener = actionClickListener;
            return this;
        }

        /**
         * 录制视频回调
         */
        public Builder setOnRecordVideoListener(OnRecordVideoListener recordVideoListener) {
            this.recordVideoListener = recordVideoListener;
            return this;
        }

        public Builder setMainType(MainType mainType) {
            this.mainType = mainType;
            return this;
        }

        /**
         * 扫描专属，这个遮罩层布局必须完全自定义，相当于有一个标准扫码UI
         *
         * @param maskView 遮罩视图布局， 需要自己处理位置，大小， 如不传，使用默认的
         * @return this
         */
        public Builder setMaskView(View maskView) {
            this.maskView = maskView;
            return this;
        }

        /**
         * 扫描专属，这个提示栏视图布局
         *
         * @param tipsView 提示栏视图布局， 需要自己处理位置，大小， 如不传，使用默认的
         * @return this
         */
        public Builder setTipsView(View tipsView) {
            this.tipsView = tipsView;
            return this;
        }

        /**
         * Sets the mask layout and the background colour together; the one-argument overload below
         * leaves bgColor as it was.
         */
        public Builder setMaskViewLayoutRes(int maskViewLayoutRes, int bgColor) {
            this.maskViewLayoutRes = maskViewLayoutRes;
            this.bgColor = bgColor;
            return this;
        }

        public Builder setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public Builder setMaskViewLayoutRes(int maskViewLayoutRes) {
            this.maskViewLayoutRes = maskViewLayoutRes;
            return this;
        }

        public Builder setActionViewLayoutRes(int actionViewLayoutRes) {
            this.actionViewLayoutRes = actionViewLayoutRes;
            return this;
        }

        public Builder setTipsViewLayoutRes(int tipsViewLayoutRes) {
            this.tipsViewLayoutRes = tipsViewLayoutRes;
            return this;
        }

        /**
         * 图片路径回调
         */
        public Builder setReceiveImagePathListener(OnReceiveImagePathListener receiveImagePathListener) {
            this.receiveImagePathListener = receiveImagePathListener;
            return this;
        }

        /**
         * 自定义参数数据, 根据不同的业务类型所需要的参数不同
         */
        public Builder setCustomParam(Map<String, Object> customParam) {
            this.customParam = customParam;
            return this;
        }

        /**
         * 默认展示的辅助操作，比如闪光灯
         */
        public Builder setDefaultToolsList(String... defaultToolsList) {
            // Wraps the varargs array in a fixed-size list; calling with no arguments stores an
            // empty list rather than null.
            this.defaultToolsList = Arrays.asList(defaultToolsList);
            return this;
        }

        /**
         * 设置是否是前置摄像头
         */
        public Builder setCameraFacingFront(boolean cameraFacingFront) {
            this.cameraFacingFront = cameraFacingFront;
            return this;
        }

        /**
         * 设置是否支持缩放
         */
        public Builder setSupportZoom(boolean supportZoom) {
            isSupportZoom = supportZoom;
            return this;
        }

        /**
         * 设置是否显示返回箭头
         */
        public Builder setShowBackIcon(boolean showBackIcon) {
            this.showBackIcon = showBackIcon;
            return this;
        }

        public Builder setActionView(View actionView) {
            mActionView = actionView;
            return this;
        }

        public Builder setMaxVideoDuration(int maxVideoDuration) {
            this.maxVideoDuration = maxVideoDuration;
            return this;
        }

        public Builder setBottomCenterView(View bottomCenterView) {
            mBottomCenterView = bottomCenterView;
            return this;
        }

        public Builder setAssistActionView(View assistActionView) {
            mAssistActionView = assistActionView;
            return this;
        }

        public Builder setBottomCenterViewLayoutRes(int bottomCenterViewLayoutRes) {
            mBottomCenterViewLayoutRes = bottomCenterViewLayoutRes;
            return this;
        }

        public Builder setAssistActionViewLayoutRes(int assistActionViewLayoutRes) {
            mAssistActionViewLayoutRes = assistActionViewLayoutRes;
            return this;
        }

        public Builder setAssistActionClickListener(OnActionClickListener assistActionClickListener) {
            this.mAssistActionClickListener = assistActionClickListener;
            return this;
        }

        /**
         * Copies every builder field into the new plugin. The result protocol, code type and tools
         * list are not builder fields, so they stay null until the plugin's own setters are
         * called.
         */
        public CameraPlugin build() {
            CameraPlugin cameraPlugin = new CameraPlugin(mainType, pluginId, pluginName);
            cameraPlugin.mPluginLifecycle = cameraPluginListener;
            cameraPlugin.mPreviewCallback = previewCallback;
            cameraPlugin.mTakePictureListener = takePictureClickListener;
            cameraPlugin.mReceiveImagePathListener = receiveImagePathListener;
            cameraPlugin.mActionClickListener = actionClickListener;
            cameraPlugin.mMaskViewLayoutRes = maskViewLayoutRes;
            cameraPlugin.mMaskView = maskView;
            cameraPlugin.mBgColor = bgColor;
            cameraPlugin.mActionViewLayoutRes = actionViewLayoutRes;
            cameraPlugin.mTipsViewLayoutRes = tipsViewLayoutRes;
            cameraPlugin.mDefaultToolsList = defaultToolsList;
            cameraPlugin.mIsCameraFacingFront = cameraFacingFront;
            cameraPlugin.mIsSupportZoom = isSupportZoom;
            cameraPlugin.mTakeCropPictureListener = takeCropPictureListener;
            cameraPlugin.customParam = customParam;
            cameraPlugin.mTipsView = tipsView;
            cameraPlugin.recordVideoListener = recordVideoListener;
            cameraPlugin.bottomPluginView = bottomPluginView;
            cameraPlugin.showBackIcon = showBackIcon;
            cameraPlugin.mActionView = mActionView;
            cameraPlugin.maxVideoDuration = maxVideoDuration;
            cameraPlugin.mBottomCenterView = mBottomCenterView;
            cameraPlugin.mAssistActionView = mAssistActionView;
            cameraPlugin.mBottomCenterViewLayoutRes = mBottomCenterViewLayoutRes;
            cameraPlugin.mAssistActionViewLayoutRes = mAssistActionViewLayoutRes;
            cameraPlugin.mAssistActionClickListener = mAssistActionClickListener;
            return cameraPlugin;
        }
    }
}
