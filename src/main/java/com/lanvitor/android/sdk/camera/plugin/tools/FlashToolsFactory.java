package com.lanvitor.android.sdk.camera.plugin.tools;

import android.hardware.Camera;

import com.lanvitor.android.sdk.camera.CameraConfig;
import com.lanvitor.android.sdk.camera.CameraContext;
import com.lanvitor.android.sdk.camera.plugin.CameraPlugin;
import com.lanvitor.android.sdk.camera.plugin.IToolsPluginFactory;
import com.lanvitor.android.sdk.camera.plugin.R;
import com.lanvitor.android.sdk.camera.plugin.ToolsPlugin;

/**
 * "flash": switches the flash for pictures on and off; hidden on the front camera, which has none.
 */
public class FlashToolsFactory implements IToolsPluginFactory {

    @Override
    public ToolsPlugin newInstance() {
        ToolsPlugin plugin = new ToolsPlugin("flash", R.drawable.camera_tools_flash_off, new ToolsPlugin.OnToolsClickListener() {
            @Override
            public void onToolsClick(CameraContext cameraContext, CameraPlugin cameraPlugin, ToolsPlugin tools) {
                // Any mode but ON counts as off, auto and torch included. A tap from one of those
                // turns the flash on.
                boolean on = !Camera.Parameters.FLASH_MODE_ON.equals(cameraContext.getCameraController().getFlashMode());
                cameraContext.getCameraController().setFlashMode(on ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
                tools.setIconRes(on ? R.drawable.camera_tools_flash_on : R.drawable.camera_tools_flash_off);
                cameraContext.notifyToolsStateChange();
            }
        });
        plugin.setOnCameraConfigChangeListener(new HideOnFrontCamera());
        return plugin;
    }

    /**
     * Shared with the torch: the front camera has no flash light.
     */
    static class HideOnFrontCamera implements ToolsPlugin.OnCameraConfigChangeListener {
        @Override
        public void onCameraConfigChange(CameraContext cameraContext, ToolsPlugin tools, CameraConfig cameraConfig) {
            // The tool is hidden, not disabled. This runs on every config change, so switching
            // back to the rear camera shows it again.
            if (cameraConfig.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                tools.hideTools();
            } else {
                tools.showTools();
            }
        }
    }
}
