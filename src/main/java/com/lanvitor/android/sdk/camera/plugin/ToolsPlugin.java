/*
 * Models one camera toolbar button whose icon and visibility can change at runtime and which can
 * react to camera configuration changes. Clicks go to the click listener along with the camera
 * context and the owning plugin. Configuration changes go through notifyCameraConfigChange to an
 * optional listener. The starting icon is remembered, so reset can undo both hiding and icon
 * swaps.
 */
package com.lanvitor.android.sdk.camera.plugin;

import com.lanvitor.android.sdk.camera.CameraConfig;
import com.lanvitor.android.sdk.camera.CameraContext;

/**
 * 对于需要刷新相机或者在特定状态下才显示的按钮单独抽象
 */
public class ToolsPlugin {
    /**
     * Two-state visibility flag; isShowing reports true only for SHOWING.
     */
    enum ToolsState {
        SHOWING,
        HIDED
    }

    private String mToolsId;
    private int mIconRes;
    /**
     * Icon given at construction, kept so that reset can restore it after setIconRes has replaced
     * mIconRes.
     */
    private int mOriginalIconRes;
    private String mToolsHint;
    private OnCameraConfigChangeListener mCameraConfigChangeListener;
    private OnToolsClickListener mClickListener;
    /**
     * New tools start visible until hideTools is called.
     */
    private ToolsState mState = ToolsState.SHOWING;

    /**
     * Convenience form that delegates with a null hint.
     */
    public ToolsPlugin(String toolsId, int iconRes, OnToolsClickListener clickListener) {
        this(toolsId, iconRes, clickListener, null);
    }

    public ToolsPlugin(String toolsId, int iconRes, OnToolsClickListener clickListener, String toolsHint) {
        this.mToolsId = toolsId;
        this.mIconRes = iconRes;
        this.mOriginalIconRes = iconRes;
        this.mToolsHint = toolsHint;
        this.mClickListener = clickListener;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public void setIconRes(int iconRes) {
        this.mIconRes = iconRes;
    }

    /**
     * With no click listener the click does nothing. The tool passes itself, so one listener can
     * serve several tools and still tell which was clicked.
     */
    public void clickTools(CameraContext cameraContext, CameraPlugin cameraPlugin) {
        if (mClickListener != null) {
            mClickListener.onToolsClick(cameraContext, cameraPlugin, this);
        }
    }

    public void setOnCameraConfigChangeListener(OnCameraConfigChangeListener cameraConfigChangeListener) {
        this.mCameraConfigChangeListener = cameraConfigChangeListener;
    }

    public boolean isShowing() {
        return mState == ToolsState.SHOWING;
    }

    public void hideTools() {
        mState = ToolsState.HIDED;
    }

    public void showTools() {
        mState = ToolsState.SHOWING;
    }

    /**
     * 重置为显示状态并恢复初始图标
     */
    public void reset() {
        showTools();
        mIconRes = mOriginalIconRes;
    }

    /**
     * 通知相机配置发生变化, 需要更新相机
     *
     * @return 是否设置了配置变化监听
     */
    public boolean notifyCameraConfigChange(CameraContext cameraContext, CameraConfig newCameraConfig) {
        if (mCameraConfigChangeListener != null) {
            mCameraConfigChangeListener.onCameraConfigChange(cameraContext, this, newCameraConfig);
        }
        // Returns whether a listener is set, so the caller can tell whether anything handled the
        // change; with no listener this returns false and nothing is called.
        return mCameraConfigChangeListener != null;
    }

    public interface OnToolsClickListener {
        void onToolsClick(CameraContext cameraContext, CameraPlugin cameraPlugin, ToolsPlugin tools);
    }

    public interface OnCameraConfigChangeListener {
        /**
         * {@link ToolsPlugin#notifyCameraConfigChange(CameraContext, CameraConfig)} 通知调用该方法
         */
        void onCameraConfigChange(CameraContext cameraContext, ToolsPlugin tools, CameraConfig cameraConfig);
    }
}
