package com.fenvetix.android.swiper;

/**
 * Decode failures; the adapters map their own error enums to it by name.
 */
public enum SwiperDecodeResult {
	/**
	 * Adapters map their errors to these constants by name, so renaming one breaks that mapping.
	 */
	DECODE_SWIPE_FAIL, DECODE_CRC_ERROR, DECODE_COMM_ERROR, DECODE_UNKNOWN_ERROR
}
