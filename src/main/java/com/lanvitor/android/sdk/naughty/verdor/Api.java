package com.lanvitor.android.sdk.naughty.verdor;

/**
 * The bundle server's endpoints. Paths are resolved by RNUtils against the custom host given to
 * RNManager.init, or else against HOST.
 */
public final class Api {
    /**
     * Each path below begins with "/". The history path holds a %s that takes the bundle name
     * through String.format.
     */
    public static final String HOST = "https://rn-bundle.example";
    /** POST the local bundle versions; answers the bundles to update. */
    public static final String HOST_BUNDLE = "/bundle/update";
    /** POST the local bundle versions; answers the newest version of each. */
    public static final String HOST_BUNDLE_LATEST_VERSION = "/bundle/latest";
    /** GET the published versions of one bundle. */
    public static final String HOST_BUNDLE_HISTORY = "/bundle/history?name=%s";

    /**
     * Holds constants only.
     */
    private Api() {
    }
}
