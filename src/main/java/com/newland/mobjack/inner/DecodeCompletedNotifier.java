/*
 * Runnable that hands the session's decoded swipe result to the listener as separate fields and
 * then clears that result.
 */
package com.newland.mobjack.inner;

class DecodeCompletedNotifier implements Runnable {
	final AudioCSwiper msr;

	DecodeCompletedNotifier(AudioCSwiper msr) {
		this.msr = msr;
	}

	public void run() {

		if (msr.listener != null) {

			SwipeResult swiperet = msr.session.result;
			if (swiperet != null) {
				msr.listener.onDecodeCompleted("", swiperet.getSerialNo(),
						swiperet.getRawDataHex(), swiperet.getReadFlag(),
						swiperet.getStatusByte(), swiperet.getCheckByte(),
						swiperet.getCardNumber(), swiperet.getMaskedNumber(),
						swiperet.getExpiryDate(), swiperet.getCardHolder());

			}

		}
		// The result is cleared even when there is no listener or no result, so any result is
		// delivered at most once.
		msr.session.result = null;
	}
}
