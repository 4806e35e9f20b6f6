package com.lanvitor.android.jarvis.rn.bundle.manager.model;

import java.util.List;

/**
 * A module: read from module_info.json, or the version in effect with the place of its files.
 */
public class RNModuleInfo {
    public String name;
    public String version;
    public String branch;
    public List<String> hosts;
    public String fileType;
    /**
     * filePath and dirPath tell where the version in effect keeps its files.
     */
    public String filePath;
    public String dirPath;
}
