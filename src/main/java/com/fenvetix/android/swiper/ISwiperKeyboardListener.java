package com.fenvetix.android.swiper;

/**
 * Keypad events of readers with a PIN pad and screen.
 */
public interface ISwiperKeyboardListener {
	void onResetScreenCompleted(SwiperController controller);

	void onPinInputCompleted(SwiperController controller, String pinRandomNumber, String pinBlock, int replyCode);

	void onWaitingForPinEnter(SwiperController controller);
}
