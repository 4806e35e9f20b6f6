package com.fenvetix.android.swiper.adapter;

/**
 * A reader with a keypad and a screen.
 */
public interface ISwiperKeyboardAdapter extends ISwiperAdapter {
	/**
	 * Overloads the no-argument startSwiper; an implementer must provide both.
	 */
	void startSwiper(String cardType);

	void startInputPIN();

	void setStartParameter(int key, Object value);

	void resetScreen();
}
