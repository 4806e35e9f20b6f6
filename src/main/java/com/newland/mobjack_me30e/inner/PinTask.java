package com.newland.mobjack_me30e.inner;

/**
 * Reports that the reader waits for the PIN.
 */
class PinTask implements Runnable {
	final CSwiperDevice owner;

	PinTask(CSwiperDevice x) {
		this.owner = x;
	}

	public void run() {
		if (this.owner.readerDevice != null) {
			// Does nothing when no listener is set.
			this.owner.readerDevice.onWaitingForPinEnter();
		}
	}
}
