package com.newland.mobjack_me30e.inner;

/**
 * Reports that the reader was unplugged.
 */
class CancelTask implements Runnable {
	final CSwiperDevice owner;

	CancelTask(CSwiperDevice x) {
		this.owner = x;
	}

	/**
	 * Does nothing when no listener is set.
	 */
	public void run() {
		if (this.owner.readerDevice != null) {
			this.owner.readerDevice.onDeviceUnplugged();
		}
	}
}
