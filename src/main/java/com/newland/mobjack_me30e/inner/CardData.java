package com.newland.mobjack_me30e.inner;

/**
 * A swipe result as the reader reports it. The getters follow the order the listener's
 * onDecodeCompleted takes them in: KSN, encrypted tracks, the three track lengths, random
 * number, masked PAN, expiry date and cardholder name.
 */
final class CardData {
	private final String ksn;
	private final String encTracks;
	private final int track1Length;
	private final int track2Length;
	private final int track3Length;
	private final String random;
	private final String maskedPan;
	private final String expiry;
	private final String holder;

	/**
	 * Takes the values in the order parseCard reads them. The KSN and the random are hex of eight
	 * bytes each, the encrypted tracks are hex, the three track lengths are 0 to 255, and the PAN,
	 * expiry and holder are GBK text.
	 */
	CardData(String ksn, String encTracks, int track1Length, int track2Length, int track3Length,
			String random, String maskedPan, String expiry, String holder) {
		this.ksn = ksn;
		this.encTracks = encTracks;
		this.track1Length = track1Length;
		this.track2Length = track2Length;
		this.track3Length = track3Length;
		this.random = random;
		this.maskedPan = maskedPan;
		this.expiry = expiry;
		this.holder = holder;
	}

	String getTrack1() {
		return ksn;
	}

	String getTrack2() {
		return encTracks;
	}

	int getTrack3() {
		return track1Length;
	}

	int getExpiryDate() {
		return track2Length;
	}

	int getServiceCode() {
		return track3Length;
	}

	String getCardType() {
		return random;
	}

	String getAmount() {
		return maskedPan;
	}

	String getCardSequence() {
		return expiry;
	}

	String getPan() {
		return holder;
	}
}
