package com.lanvitor.android.sdk.prome.finishmanager;

/**
 * Tells the waiting caller that an upgrade exists, and how the check ended.
 */
public interface IFinishExecute {
    /**
     * Called only when an upgrade exists; executeFinishCallback reports the end of the check.
     */
    void executeUpgradeCallback();

    void executeFinishCallback();
}
