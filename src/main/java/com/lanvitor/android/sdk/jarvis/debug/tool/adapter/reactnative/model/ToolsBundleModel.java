package com.lanvitor.android.sdk.jarvis.debug.tool.adapter.reactnative.model;

/**
 * A bundle on the device, as the debug tool shows it.
 */
public class ToolsBundleModel {
    public String name;
    public String version;
    public String newVersion;
    public String date;
    public String branch;
    /**
     * One String here, unlike the list in ToolsBundleDetailModel.
     */
    public String hosts;
}
