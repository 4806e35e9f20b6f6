package com.lanvitor.android.sdk.prome.model;

/**
 * An available upgrade as the SDK keeps it (saved as JSON in the upgrade file). upgradeStrategy: 0 none,
 * 1 forced, 2 advised, 3 passive (prompted only on a manual check).
 */
public class UpgradeInfo {
    private String downloadUrl;
    private String fileMd5;
    /**
     * fileSize and refreshUrl have setters only.
     */
    private long fileSize;
    private String refreshUrl;
    private String upgradeDesc;
    private String upgradeVersion;
    /**
     * An info whose strategy was never set reads 0, meaning none.
     */
    private int upgradeStrategy;
    private String localFinishFilePath;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setRefreshUrl(String refreshUrl) {
        this.refreshUrl = refreshUrl;
    }

    public String getUpgradeDesc() {
        return upgradeDesc;
    }

    public void setUpgradeDesc(String upgradeDesc) {
        this.upgradeDesc = upgradeDesc;
    }

    public String getUpgradeVersion() {
        return upgradeVersion;
    }

    public void setUpgradeVersion(String upgradeVersion) {
        this.upgradeVersion = upgradeVersion;
    }

    public int getUpgradeStrategy() {
        return upgradeStrategy;
    }

    public void setUpgradeStrategy(int upgradeStrategy) {
        this.upgradeStrategy = upgradeStrategy;
    }

    /**
     * The path of the finished package file.
     */
    public String getLocalFinishFilePath() {
        return localFinishFilePath;
    }

    public void setLocalFinishFilePath(String localFinishFilePath) {
        this.localFinishFilePath = localFinishFilePath;
    }
}
