package com.lanvitor.android.jarvis.rn.bundle.manager.model;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

/**
 * The index file (jarvis-rn.idx): for each bundle its versions on disk and the one in effect.
 */
public class JarvisRNBundleIdx {
    public Map<String, NameInfo> rn;

    /**
     * Copies by a JSON round trip, so the maps and lists are new objects and changing the copy
     * leaves this index as it was.
     */
    public JarvisRNBundleIdx deepCopy() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), JarvisRNBundleIdx.class);
    }

    public static class NameInfo {
        public String curVersion;
        public Map<String, VersionInfo> version;
    }

    public static class VersionInfo {
        public String pathname;
        public boolean isUnpack;
        public boolean isByteCode;
        public String fileType;
        public List<String> hosts;
        public String branch;
    }
}
