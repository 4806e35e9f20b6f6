/*
 * Runnable that calls onInterrupted on the owner's readerDevice when that device is set.
 */
package com.newland.mobjack_me30e.inner;

class InterruptNotifier implements Runnable {

	final CSwiperDevice owner;

	InterruptNotifier(CSwiperDevice x) {
		this.owner = x;
	}

	public void run() {
		if (this.owner.readerDevice != null) {
			this.owner.readerDevice.onInterrupted();
		}
	}
}
