package com.lanvitor.android.sdk.config.model;

/**
 * One host of an environment: its key and its URL.
 */
public class Host {
    /**
     * Instances come from the config centre's api/hosts answer, since there are no setters.
     */
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
