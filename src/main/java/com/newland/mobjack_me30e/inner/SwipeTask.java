package com.newland.mobjack_me30e.inner;

/**
 * Reports that a card was swiped.
 */
class SwipeTask implements Runnable {
	final CSwiperDevice owner;

	SwipeTask(CSwiperDevice x) {
		this.owner = x;
	}

	public void run() {
		if (this.owner.readerDevice != null) {
			// Does nothing when no listener is set.
			this.owner.readerDevice.onCardSwipeDetected();
		}
	}
}
