/*
 * Runnable that clears the owner's pending swipe data in responseWaiter each time it runs.
 */
package com.newland.mobjack_me30e.inner;

class ClearSwipeNotifier implements Runnable {

	final CSwiperDevice owner;

	ClearSwipeNotifier(CSwiperDevice x) {
		this.owner = x;
	}

	public void run() {
		this.owner.responseWaiter.swipeData = null;
	}
}
