package com.lanvitor.android.sdk.prome.check;

/**
 * One way of finding out whether an upgrade exists; it answers through the listener.
 */
public interface CheckPolicy {
    /**
     * The listener can be called before this returns, as DfcPushUpgradePolicy does for an old
     * push.
     */
    void checkUpgrade(CheckListener listener);
}
