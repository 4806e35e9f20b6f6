package com.fenvetix.android.swiper;

/**
 * Reader models the controller can drive. The id is what callers store to remember a reader.
 */
public enum SwiperType {
	Q2_03, Q2_06, QV30E, QV30E_USB, QV30E_BLUETOOTH, UNKNOWN;

	/**
	 * The id is the constant's name, so renaming a constant loses every stored reader id.
	 */
	public String getId() {
		return name();
	}
}
