package com.lanvitor.android.jarvis.rn.bundle.manager.model;

/**
 * The version and branch of a local bundle, as sent to the bundle hub.
 */
public class RNBundleArg {
    /**
     * Serialized as the value under the bundle's name in the bundles JSON.
     */
    public String version;
    public String branch;
}
