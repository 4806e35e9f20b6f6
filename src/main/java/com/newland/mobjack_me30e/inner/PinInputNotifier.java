/*
 * Runnable that hands the owner's pending PinData to readerDevice.onPinInputCompleted as key, hex
 * PIN block and length, and then clears it.
 */
package com.newland.mobjack_me30e.inner;

class PinInputNotifier implements Runnable {

	final CSwiperDevice owner;

	PinInputNotifier(CSwiperDevice x) {
		this.owner = x;
	}

	public void run() {
		if (this.owner.readerDevice != null) {
			PinData pinData = this.owner.responseWaiter.pinData;
            if (pinData != null) {
                this.owner.readerDevice.onPinInputCompleted(pinData.getPinKey(), pinData.getPinBlockHex(),
                        pinData.getPinLength());
			}
		}
		// Cleared even without a reader device, so stale PIN data is never reported later.
		this.owner.responseWaiter.pinData = null;
	}
	
}
