package com.newland.mobjack_me30e.inner;

/**
 * Reports that the reader was plugged in.
 */
class ReadTask implements Runnable {
	final CSwiperDevice owner;

	ReadTask(CSwiperDevice x) {
		this.owner = x;
	}

	public void run() {
		if (this.owner.readerDevice != null) {
			// Does nothing when no listener is set.
			this.owner.readerDevice.onDevicePlugged();
		}
	}
}
