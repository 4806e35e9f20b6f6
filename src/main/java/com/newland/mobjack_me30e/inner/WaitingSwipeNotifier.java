/*
 * Runnable that calls onWaitingForCardSwipe on the owner's readerDevice when that device is set.
 */
package com.newland.mobjack_me30e.inner;

class WaitingSwipeNotifier implements Runnable {

	final CSwiperDevice owner;

	WaitingSwipeNotifier(CSwiperDevice x) {
		this.owner = x;
	}

	public void run() {
		if (this.owner.readerDevice != null) {
			this.owner.readerDevice.onWaitingForCardSwipe();
		}
	}
}
