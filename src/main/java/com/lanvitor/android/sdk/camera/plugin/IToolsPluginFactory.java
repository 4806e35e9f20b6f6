package com.lanvitor.android.sdk.camera.plugin;

/**
 * Builds a new tool (flash, torch, ...) for each plugin that lists it.
 */
public interface IToolsPluginFactory {
    ToolsPlugin newInstance();
}
