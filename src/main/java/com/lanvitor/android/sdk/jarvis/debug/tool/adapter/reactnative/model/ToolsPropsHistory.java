package com.lanvitor.android.sdk.jarvis.debug.tool.adapter.reactnative.model;

import java.util.Map;

/**
 * The module and props a React Native screen was opened with, as the debug tool shows it.
 */
public class ToolsPropsHistory {
    public long timestamp;
    public String name;
    public String router;
    public String branch;
    public String version;
    /**
     * The props the module was opened with; unset fields stay null and timestamp 0.
     */
    public Map<String, Object> props;
}
