/*
 * Runnable that tells readerDevice, when the owner has one, that decoding has started.
 */
package com.newland.mobjack_me30e.inner;

class DecodingStartNotifier implements Runnable {

	final CSwiperDevice owner;

	DecodingStartNotifier(CSwiperDevice x) {
		this.owner = x;
	}

	public void run() {
		if (this.owner.readerDevice != null) {
			this.owner.readerDevice.onDecodingStart();
		}
	}
}
