/*
 * Runnable that passes a decoding-start event to the swiper's listener, doing nothing when no
 * listener is set.
 */
package com.newland.mobjack.inner;

class DecodingStartNotifier implements Runnable {
	DecodingStartNotifier(final AudioCSwiper outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		if (outer.listener != null)
			outer.listener.onDecodingStart();
	}

	final AudioCSwiper outer;
}
