/*
 * Runnable that calls onNoDeviceDetected on the owner's readerDevice when that device is set.
 */
package com.newland.mobjack_me30e.inner;

class NoDeviceNotifier implements Runnable {

	final CSwiperDevice owner;

	NoDeviceNotifier(CSwiperDevice x) {
		this.owner = x;
	}

	public void run() {
		if (this.owner.readerDevice != null) {
			this.owner.readerDevice.onNoDeviceDetected();
		}
	}
}
