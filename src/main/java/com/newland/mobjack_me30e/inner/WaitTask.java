package com.newland.mobjack_me30e.inner;

/**
 * Reports that the reader is being powered and waited for.
 */
class WaitTask implements Runnable {
	final CSwiperDevice owner;

	WaitTask(CSwiperDevice x) {
		this.owner = x;
	}

	public void run() {
		if (this.owner.readerDevice != null) {
			// Does nothing when no listener is set.
			this.owner.readerDevice.onWaitingForDevice();
		}
	}
}
