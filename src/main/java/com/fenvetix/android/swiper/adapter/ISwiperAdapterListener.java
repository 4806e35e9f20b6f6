package com.fenvetix.android.swiper.adapter;

import com.fenvetix.android.swiper.SwiperDecodeResult;

/**
 * Events an adapter reports to the controller.
 */
public interface ISwiperAdapterListener {
	void onCardSwipeDetected();

	/**
	 * Masked PAN, expiry date and holder name come separately from encTracks and its three track
	 * lengths.
	 */
	void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length,
			int track2Length, int track3Length, String randomNumber, String maskedPAN,
			String expiryDate, String cardHolderName);

	/**
	 * A decode failure arrives as the shared SwiperDecodeResult, never as the driver's own error
	 * type.
	 */
	void onDecodeError(SwiperDecodeResult result);

	void onDecodingStart();

	void onDevicePlugged();

	void onDeviceUnplugged();

	void onError(int errorCode, String errorMessage);

	void onInterrupted();

	void onNoDeviceDetected();

	void onTimeout();

	void onWaitingForCardSwipe();

	void onWaitingForDevice();
}
