package com.fenvetix.cashier.bluetooth.discovery;

import com.fenvetix.cashier.device.storage.DeviceInfo;

/**
 * Receives each supported, named device found during discovery.
 */
public interface DeviceFoundListener {

    /** Called when a device is found during discovery. */
    public void onDeviceFound(DeviceInfo newDevice);
}
