package com.lanvitor.android.jarvis.webview.bundle.manager.model;

import java.util.List;

/**
 * A version of a bundle the hub has published.
 */
public class H5BundleHistory {

    public String name;
    public String version;
    public String url;
    public String md5;
    public String repositoryZip;

    /**
     * Copies field for field, so a field added to either class must be copied here too.
     */
    public H5Bundle transform2H5Bundle() {
        H5Bundle bundle = new H5Bundle();
        bundle.name = name;
        bundle.version = version;
        bundle.url = url;
        bundle.md5 = md5;
        bundle.repositoryZip = repositoryZip;
        return bundle;
    }

    public static class Items {
        /**
         * The history call answers with this wrapper, not a bare list.
         */
        public List<H5BundleHistory> value;
    }
}
