package com.lanvitor.android.jarvis.webview.bundle.manager.model;

import java.util.List;

/**
 * The hub's answer to an update check: newer bundles to install, and whether each bundle is
 * enabled offline.
 */
public class H5BundleResult {

    public List<H5Bundle> items;
    /**
     * extra carries enable per name, apart from items, so it may name bundles with no update.
     */
    public List<BundleEnableInfo> extra;

    public static class BundleEnableInfo {
        public String name;
        public boolean enable;
    }
}
