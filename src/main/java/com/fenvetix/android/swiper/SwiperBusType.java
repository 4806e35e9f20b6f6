package com.fenvetix.android.swiper;

/**
 * The physical link a reader is attached by.
 */
public enum SwiperBusType {
	AUDIO, BLUETOOTH
}
