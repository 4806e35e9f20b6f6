/*
 * Receives whether a request to turn Bluetooth on succeeded.
 */
package com.fenvetix.cashier.bluetooth.discovery;

public interface EnableCallback {
    public void onEnableResult(boolean success);
}
