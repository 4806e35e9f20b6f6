package com.lanvitor.android.sdk.prome.check;

import com.lanvitor.android.sdk.prome.model.UpgradeInfo;

/**
 * Result of one upgrade check.
 */
public interface CheckListener {
    /**
     * Each check reports exactly one of these three outcomes.
     */
    void hasUpgrade(UpgradeInfo info);

    void noUpgrade();

    void checkFailed();
}
