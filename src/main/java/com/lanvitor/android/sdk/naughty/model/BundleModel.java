package com.lanvitor.android.sdk.naughty.model;

/**
 * A bundle on the device: its version, the newest one on the server and when that was made.
 */
public class BundleModel {
    private String name;
    private String version;
    /**
     * Versions are dotted strings. Order them with RNUtils.versionCompare, because as text "1.10"
     * sorts before "1.9".
     */
    private String newVersion;
    private String date;
    private String branch;
    private String hosts;
    private boolean hasMin;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getHosts() {
        return hosts;
    }

    public void setHosts(String hosts) {
        this.hosts = hosts;
    }

    public boolean isHasMin() {
        return hasMin;
    }

    public void setHasMin(boolean hasMin) {
        this.hasMin = hasMin;
    }
}
