package com.lanvitor.android.sdk.camera.plugin;

/**
 * A plugin factory whose plugins run on the landscape camera screen.
 */
public interface ILandScapePluginFactory extends ICameraPluginFactory {
}
