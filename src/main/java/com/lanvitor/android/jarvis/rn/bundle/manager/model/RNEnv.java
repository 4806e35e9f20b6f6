package com.lanvitor.android.jarvis.rn.bundle.manager.model;

/**
 * The environment whose bundles the hub hands out.
 */
public enum RNEnv {
    DEV("dev"), PREPUB("prepub"), PROD("prod");

    private final String value;

    RNEnv(String value) {
        this.value = value;
    }

    /**
     * The text sent as the env field of every hub request.
     */
    public String getValue() {
        return value;
    }
}
