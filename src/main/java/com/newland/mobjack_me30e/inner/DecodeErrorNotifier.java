/*
 * Runnable that reports the owner's pending decode error to readerDevice, if one is set, and then
 * clears that error.
 */
package com.newland.mobjack_me30e.inner;

class DecodeErrorNotifier implements Runnable {

	final CSwiperDevice owner;

	DecodeErrorNotifier(CSwiperDevice x) {
		this.owner = x;
	}

	public synchronized  void run() {
		if (this.owner.readerDevice != null) {
			this.owner.readerDevice.onDecodeError(this.owner.responseWaiter.decodeError);
		}
		this.owner.responseWaiter.decodeError = null;
	}
}
