package com.lanvitor.android.jarvis.webview.bundle.manager.model;

/**
 * The installed version of one bundle, as reported to the hub.
 */
public class H5BundleArg {

    /**
     * One entry of the names JSON sent with the update check.
     */
    public String version;
    public String env;
}
