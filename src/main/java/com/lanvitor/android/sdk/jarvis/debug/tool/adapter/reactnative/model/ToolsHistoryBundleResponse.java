package com.lanvitor.android.sdk.jarvis.debug.tool.adapter.reactnative.model;

/**
 * How switching to another bundle version goes: DOWNLOAD, then SUCCESS or FAILED.
 */
public class ToolsHistoryBundleResponse {
    /**
     * Null until set; one version switch can report several codes in turn.
     */
    public Code code;

    public enum Code {
        DOWNLOAD, SUCCESS, FAILED
    }
}
