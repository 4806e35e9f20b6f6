/*
 * CheckPolicy that answers synchronously from an UpgradeInfo supplied up front: it reports no
 * upgrade when that info is null or its strategy is 0, and passes the info to hasUpgrade
 * otherwise.
 */
package com.lanvitor.android.sdk.prome.impl;

import com.lanvitor.android.sdk.prome.check.CheckListener;
import com.lanvitor.android.sdk.prome.check.CheckPolicy;
import com.lanvitor.android.sdk.prome.model.UpgradeInfo;

/**
 * 从本地Info获取升级
 */
public class LocalInfoUpgradePolicy implements CheckPolicy {
    private UpgradeInfo localInfo;

    public LocalInfoUpgradePolicy(UpgradeInfo info) {
        localInfo = info;
    }

    @Override
    public void checkUpgrade(CheckListener listener) {
        if (localInfo == null || localInfo.getUpgradeStrategy() == 0) {
            listener.noUpgrade();
        } else {
            listener.hasUpgrade(localInfo);
        }
    }
}
