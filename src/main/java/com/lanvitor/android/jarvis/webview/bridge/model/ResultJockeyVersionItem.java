/*
 * Serializable pair of a version string and a platform name.
 */
package com.lanvitor.android.jarvis.webview.bridge.model;

import java.io.Serializable;

public final class ResultJockeyVersionItem implements Serializable {

    /**
     * The field name begins with a capital H, so a serializer that uses field names would write
     * the key as H5JockeyVersion.
     */
    private String H5JockeyVersion;
    private String platform;

    public String getH5JockeyVersion() {
        return H5JockeyVersion;
    }

    public void setH5JockeyVersion(String h5JockeyVersion) {
        this.H5JockeyVersion = h5JockeyVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
