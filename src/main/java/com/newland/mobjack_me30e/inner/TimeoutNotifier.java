/*
 * Runnable that calls onTimeout on the owner's readerDevice when that device is set.
 */
package com.newland.mobjack_me30e.inner;

class TimeoutNotifier implements Runnable {

	final CSwiperDevice owner;

	TimeoutNotifier(CSwiperDevice x) {
		this.owner = x;
	}

	public void run() {
		if (this.owner.readerDevice != null) {
			this.owner.readerDevice.onTimeout();
		}
	}
}
