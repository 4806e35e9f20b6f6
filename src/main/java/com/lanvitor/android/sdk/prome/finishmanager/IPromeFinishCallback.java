/*
 * Receives the upgrade-needed signal and the final FinishCode from FinishManager.
 */
package com.lanvitor.android.sdk.prome.finishmanager;

public interface IPromeFinishCallback {
    void onNeedUpgrade();

    void onFinishCheck(FinishManager.FinishCode code);
}
