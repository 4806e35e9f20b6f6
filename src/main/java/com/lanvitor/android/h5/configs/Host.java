/*
 * Supplies the H5 server host and setting string for the current build: get builds four fixed
 * candidates on every call and lets the build type's select choose one.
 */
package com.lanvitor.android.h5.configs;

import com.lanvitor.android.sdk.sdkbase.Sdk;

public final class Host {

    private String h5Setting;
    private String h5ServerHost;

    public static Host get() {
        return Sdk.getHostInfo().getBuildType().select(
                new Host().setH5ServerHost("http://h5.example").setH5Setting("test"),
                new Host().setH5ServerHost("http://h5.example").setH5Setting("test"),
                new Host().setH5ServerHost("http://h5.example/prepub").setH5Setting("prepub"),
                new Host().setH5ServerHost("https://h5-assets.example").setH5Setting("online")
        );
    }

    public String getH5Setting() {
        return h5Setting;
    }

    /**
     * The setters are private and return this, so values can only be chained inside get and
     * callers see read-only instances.
     */
    private Host setH5Setting(String h5Setting) {
        this.h5Setting = h5Setting;
        return this;
    }

    public String getH5ServerHost() {
        return h5ServerHost;
    }

    private Host setH5ServerHost(String h5ServerHost) {
        this.h5ServerHost = h5ServerHost;
        return this;
    }
}
