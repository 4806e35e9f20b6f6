package com.lanvitor.android.jarvis.webview.bundle.manager;

/**
 * The environment whose bundles the bundle hub hands out ("RROD" is production).
 */
public enum H5BundleEnv {
    /**
     * The lowercase value, not the constant's name, is the environment string.
     */
    DEV("dev"), RROD("prod");

    private final String value;

    H5BundleEnv(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
