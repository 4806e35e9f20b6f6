package com.fenvetix.android.swiper;

/**
 * Reader state; the adapters map their own state enums to it by name.
 */
public enum SwiperControllerState {
	/**
	 * Adapters map to these constants by name, so renaming one breaks that mapping.
	 */
	STATE_IDLE, STATE_WAITING_FOR_DEVICE, STATE_RECORDING, STATE_DECODING
}
