package com.fenvetix.android.swiper.adapter;

import com.fenvetix.android.swiper.SwiperControllerState;
import com.fenvetix.android.swiper.SwiperType;

/**
 * One reader driver as the controller sees it.
 */
public interface ISwiperAdapter {
	void startSwiper();

	void stopSwiper();

	void deleteSwiper();

	boolean isDevicePresent();

	/**
	 * Reported as the shared controller state, not the driver's own state type.
	 */
	SwiperControllerState getSwiperState();

	void setDetectDeviceChange(boolean enable);

	boolean detectDeviceChange();

	String getSwiperKsn();

	SwiperType getSwiperType();

	void setListener(ISwiperAdapterListener listener);
}
