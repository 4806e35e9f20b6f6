package com.lanvitor.android.sdk.camera.plugin;

import com.lanvitor.android.sdk.camera.CameraContext;

/**
 * Builds a new plugin for each camera screen that shows it.
 */
public interface ICameraPluginFactory {
    CameraPlugin newInstance(CameraContext cameraContext);
}
