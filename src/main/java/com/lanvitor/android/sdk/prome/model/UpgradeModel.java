package com.lanvitor.android.sdk.prome.model;

/**
 * The upgrade server's answer for one app version. upgradeStrategy is "FORCE", "ADVICE" or "PASSIVE".
 */
public class UpgradeModel {
    private String downloadUrl;
    private String newMd5;
    private long newSize;
    private String refreshUrl;
    private String upgradeCopy;
    private String newVersionName;
    /**
     * The version code is a string, as sent by the server.
     */
    private String newVersionCode;
    private boolean needUpgrade;
    private String upgradeStrategy;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getNewMd5() {
        return newMd5;
    }

    public long getNewSize() {
        return newSize;
    }

    public String getRefreshUrl() {
        return refreshUrl;
    }

    public String getUpgradeCopy() {
        return upgradeCopy;
    }

    public String getNewVersionName() {
        return newVersionName;
    }

    public String getNewVersionCode() {
        return newVersionCode;
    }

    public boolean isNeedUpgrade() {
        return needUpgrade;
    }

    /**
     * Returns "" for a missing strategy, so it can be compared without a null check. "" matches
     * none of FORCE, ADVICE or PASSIVE.
     */
    public String getUpgradeStrategy() {
        return upgradeStrategy == null ? "" : upgradeStrategy;
    }
}
