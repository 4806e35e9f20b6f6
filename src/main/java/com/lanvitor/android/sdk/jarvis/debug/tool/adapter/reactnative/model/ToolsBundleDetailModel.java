package com.lanvitor.android.sdk.jarvis.debug.tool.adapter.reactnative.model;

import java.util.List;

/**
 * A published version of a bundle, as the debug tool shows it.
 */
public class ToolsBundleDetailModel {
    public String name;
    public String version;
    public String branch;
    public String createdAt;
    public String state;
    public String status;
    public String repository;
    public String miniRepository;
    /**
     * A list here, while ToolsBundleModel keeps hosts as one String.
     */
    public List<String> hosts;
}
