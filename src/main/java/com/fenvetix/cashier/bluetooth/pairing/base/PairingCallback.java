/*
 * Receives the pairing progress events and the signal that the device can be used.
 */
package com.fenvetix.cashier.bluetooth.pairing.base;

import com.fenvetix.cashier.swiper.connect.ProcessEventType;

public interface PairingCallback {

    public void onStateChanged(ProcessEventType event);

    public void onDeviceReady();
}
