package com.newland.mobjack_me30e.inner;

/**
 * Reports the stored reader failure and clears it, so it is reported once.
 */
class ReleaseTask implements Runnable {
	final CSwiperDevice owner;

	ReleaseTask(CSwiperDevice x) {
		this.owner = x;
	}

	public void run() {
		ErrorCode error = this.owner.responseWaiter.error;
		if (this.owner.readerDevice != null && error != null) {
			this.owner.readerDevice.onError(error.code, error.message);
		}
		// The error is cleared even when no listener is set, so a listener added later never sees
		// this failure.
		this.owner.responseWaiter.error = null;
	}
}
