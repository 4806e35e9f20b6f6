package com.fenvetix.cashier.bluetooth.discovery;

import com.fenvetix.cashier.device.storage.DeviceInfo;

import java.util.Set;

/**
 * Result of a timed scan for one address.
 */
public interface DiscoveryCallback {

    /** Called when the target device is found. */
    public void onTargetDeviceFound(DeviceInfo device);

    /**
     * The device discovery is restricted by time; this is called with the
     * devices found once the time is over.
     */
    public void onFinished(Set<DeviceInfo> foundDevices);
}
