/*
 * Converts a server UpgradeModel into the UpgradeInfo used by the check flow, deriving an integer
 * upgrade strategy from the model's flag and versions.
 */
package com.lanvitor.android.sdk.prome.impl;

import com.lanvitor.android.sdk.prome.model.UpgradeInfo;
import com.lanvitor.android.sdk.prome.model.UpgradeModel;
import com.lanvitor.android.sdk.prome.utils.PlatformUtils;

/**
 * model > UpgradeInfo
 */
public class DfcUpgradeUtil {

    public static UpgradeInfo map(UpgradeModel model) {
        UpgradeInfo info = new UpgradeInfo();

        info.setDownloadUrl(model.getDownloadUrl());
        info.setFileMd5(model.getNewMd5());
        info.setFileSize(model.getNewSize());

        info.setRefreshUrl(model.getRefreshUrl());
        info.setUpgradeDesc(model.getUpgradeCopy());
        info.setUpgradeVersion(model.getNewVersionName());
        info.setUpgradeStrategy(getUpgradeStrategy(model));

        return info;
    }


    /**
     * Returns 0 unless the server says an upgrade is needed and the installed version is lower
     * than the offered one. Then FORCE gives 1, ADVICE 2, PASSIVE 3, and any other string 0. E.g.
     * needUpgrade true, an older local version and ADVICE yield 2.
     */
    public static int getUpgradeStrategy(UpgradeModel upgrade) {

        // 无须升级 或者 不可升级
        if (!upgrade.isNeedUpgrade()) {
            return 0;
        }


        // 本地版本不低于新版本时不升级
        int compareResult = PlatformUtils.versionCompare(PlatformUtils.getAppVersion(), upgrade.getNewVersionCode());
        if (compareResult >= 0) {
            return 0;
        }

        switch (upgrade.getUpgradeStrategy()) {
            case "FORCE":
                return 1;
            case "ADVICE":
                return 2;
            case "PASSIVE":
                return 3;
            default:
                break;
        }

        return 0;
    }

}
