package com.lanvitor.android.jarvis.webview.bundle.manager.model;

/**
 * mista.json inside a bundle zip: its name, version, environment, branch and online address.
 */
public class H5ZipConfig {

    public String name;
    public String version;
    public String env;
    public String branch;
    /**
     * The page's online address, as in the index's VersionInfo.
     */
    public String url;
}
