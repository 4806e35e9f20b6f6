package com.lanvitor.android.sdk.camera.plugin.tools;

import com.lanvitor.android.sdk.camera.CameraContext;
import com.lanvitor.android.sdk.camera.plugin.CameraPlugin;
import com.lanvitor.android.sdk.camera.plugin.IToolsPluginFactory;
import com.lanvitor.android.sdk.camera.plugin.R;
import com.lanvitor.android.sdk.camera.plugin.ToolsPlugin;

/**
 * "cameraToggle": switches between the back and the front camera; the other tools then follow the
 * new facing.
 */
public class ToggleToolsFactory implements IToolsPluginFactory {

    @Override
    public ToolsPlugin newInstance() {
        return new ToolsPlugin("cameraToggle", R.drawable.camera_tools_toggle, new ToolsPlugin.OnToolsClickListener() {
            @Override
            public void onToolsClick(CameraContext cameraContext, CameraPlugin cameraPlugin, ToolsPlugin tools) {
                cameraContext.getCameraController().toggleCamera();
                // Must follow the toggle, so that listeners such as flash and torch read the new
                // facing and hide or show themselves.
                cameraPlugin.notifyCameraConfigChange(cameraContext);
            }
        });
    }
}
