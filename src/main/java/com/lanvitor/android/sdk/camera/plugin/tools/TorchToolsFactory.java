package com.lanvitor.android.sdk.camera.plugin.tools;

import android.hardware.Camera;

import com.lanvitor.android.sdk.camera.CameraContext;
import com.lanvitor.android.sdk.camera.plugin.CameraPlugin;
import com.lanvitor.android.sdk.camera.plugin.IToolsPluginFactory;
import com.lanvitor.android.sdk.camera.plugin.R;
import com.lanvitor.android.sdk.camera.plugin.ToolsPlugin;

/**
 * "torch": keeps the flash light on while scanning, or turns it off.
 */
public class TorchToolsFactory implements IToolsPluginFactory {

    @Override
    public ToolsPlugin newInstance() {
        ToolsPlugin plugin = new ToolsPlugin("torch", R.drawable.camera_tools_torch_off, new ToolsPlugin.OnToolsClickListener() {
            @Override
            public void onToolsClick(CameraContext cameraContext, CameraPlugin cameraPlugin, ToolsPlugin tools) {
                // Checks for TORCH only. From ON, the flash tool's mode, a tap switches to torch.
                boolean on = !Camera.Parameters.FLASH_MODE_TORCH.equals(cameraContext.getCameraController().getFlashMode());
                cameraContext.getCameraController().setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                tools.setIconRes(on ? R.drawable.camera_tools_torch_on : R.drawable.camera_tools_torch_off);
                cameraContext.notifyToolsStateChange();
            }
        });
        // Same listener as the flash tool: there is no flash light on the front camera.
        plugin.setOnCameraConfigChangeListener(new FlashToolsFactory.HideOnFrontCamera());
        return plugin;
    }
}
