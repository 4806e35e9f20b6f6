/*
 * Runnable that calls onResetScreenCompleted on the owner's readerDevice when that device is set.
 */
package com.newland.mobjack_me30e.inner;

class ResetScreenNotifier implements Runnable {

	final CSwiperDevice owner;

	ResetScreenNotifier(CSwiperDevice x) {
		this.owner = x;
	}

	public void run() {
		if (this.owner.readerDevice != null) {
			this.owner.readerDevice.onResetScreenCompleted();
		}
	}

}
