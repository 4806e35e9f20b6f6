package com.fenvetix.android.swiper;

/**
 * Reader state and swipe results, each with the controller that reports it.
 */
public interface ISwiperStateListener {
	void onDevicePlugged(SwiperController controller);

	void onDeviceUnplugged(SwiperController controller);

	void onNoDeviceDetected(SwiperController controller);

	void onWaitingForCardSwipe(SwiperController controller);

	void onCardSwipeDetected(SwiperController controller);

	void onDecodingStart(SwiperController controller);

	void onDecodeError(SwiperController controller, SwiperDecodeResult result);

	void onError(SwiperController controller, int code, String message);

	void onInterrupted(SwiperController controller);

	void onTimeout(SwiperController controller);

	void onDecodeCompleted(SwiperController controller, String formatID, String ksn, String encTracks,
			int track1Length, int track2Length, int track3Length, String randomNumber,
			String maskedPAN, String expiryDate, String cardHolderName);

	void onPhysicalDeviceInserted(SwiperController controller, SwiperBusType busType);

	void onPhysicalDeviceRemoved(SwiperController controller, SwiperBusType busType);
}
