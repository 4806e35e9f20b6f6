package com.lanvitor.android.jarvis.webview.bundle.manager.model;

import com.google.gson.Gson;

import java.util.Map;

/**
 * The index of installed bundles (files/jarvis/jarvis-h5.idx): by name, the current version, whether
 * it is enabled offline, and each installed version's folder and online address.
 */
public class JarvisWebviewBundleIdx {

    public Map<String, NameInfo> h5;

    /**
     * Copies through a JSON round trip, so the copy shares no maps or entries with this index.
     */
    public JarvisWebviewBundleIdx deepCopy() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), JarvisWebviewBundleIdx.class);
    }

    public static class NameInfo {
        public String curVersion;
        public boolean enable;
        public Map<String, VersionInfo> version;
    }

    public static class VersionInfo {
        public String env;
        public String branch;
        /**
         * The folder this version is installed in.
         */
        public String pathname;
        public String url;
    }
}
