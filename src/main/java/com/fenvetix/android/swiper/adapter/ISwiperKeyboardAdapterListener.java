package com.fenvetix.android.swiper.adapter;

/**
 * Keypad events of an ISwiperKeyboardAdapter.
 */
public interface ISwiperKeyboardAdapterListener extends ISwiperAdapterListener {
	/**
	 * Same signatures as in ISwiperEmvAdapterListener, so one implementation serves both
	 * listeners.
	 */
	void onPinInputCompleted(String ksn, String pinBlock, int pinLength);

	void onWaitingForPinEnter();

	void onResetScreenCompleted();
}
