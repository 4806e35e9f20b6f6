package com.lanvitor.android.sdk.camera;

import com.lanvitor.android.sdk.camera.plugin.ICameraPluginFactory;
import com.lanvitor.android.sdk.camera.plugin.IToolsPluginFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Plugin and tool factories by the id a caller names them with; a later registration under the
 * same id replaces the earlier one.
 */
public class CameraPluginRegistry {
    /**
     * Both maps are guarded by the class lock that every method takes, so they can be registered
     * and read from any thread.
     */
    private static final Map<String, ICameraPluginFactory> sPluginFactories = new HashMap<>();
    private static final Map<String, IToolsPluginFactory> sToolsFactories = new HashMap<>();

    public static synchronized void register(String pluginId, ICameraPluginFactory factory) {
        sPluginFactories.put(pluginId, factory);
    }

    /**
     * A factory whose static type implements both interfaces makes register ambiguous, and the
     * call will not compile.
     */
    public static synchronized void register(String toolsId, IToolsPluginFactory factory) {
        sToolsFactories.put(toolsId, factory);
    }

    /**
     * Returns null for an id that was never registered. A later register under the same id
     * replaces the factory.
     */
    public static synchronized ICameraPluginFactory getCameraPluginFactory(String pluginId) {
        return sPluginFactories.get(pluginId);
    }

    public static synchronized IToolsPluginFactory getToolsPluginFactory(String toolsId) {
        return sToolsFactories.get(toolsId);
    }
}
