/*
 * Runnable that passes the owner's pending card data to readerDevice.onDecodeCompleted, with an
 * empty string first and then each card field, and then clears that data.
 */
package com.newland.mobjack_me30e.inner;

class DecodeCompletedNotifier implements Runnable {

	final CSwiperDevice owner;

	DecodeCompletedNotifier(CSwiperDevice x) {
		this.owner = x;
	}

	public void run() {
		if (this.owner.readerDevice != null) {
			CardData cardData = this.owner.responseWaiter.cardData;
			if (cardData != null) {
				this.owner.readerDevice.onDecodeCompleted("", cardData.getTrack1(), 
				cardData.getTrack2(), cardData.getTrack3(), cardData.getExpiryDate(), 
				cardData.getServiceCode(), 
				cardData.getCardType(), cardData.getAmount(), cardData.getCardSequence(),cardData.getPan());
			}
		}
		// Cleared even when no reader device is set, so a later run cannot deliver this card.
		this.owner.responseWaiter.cardData = null;
	}
}
