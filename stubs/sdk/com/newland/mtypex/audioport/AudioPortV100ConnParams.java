/* Stand-in for the Newland device SDK command framework (com.newland.mtypex), which is not served: only the members the project calls. */
package com.newland.mtypex.audioport;

import com.cswiper.driver.CSwiperController;
import com.newland.mtype.conn.DeviceConnParams;

/** A reader reached over the headset jack; the listener hears of plugging and link errors. */
public class AudioPortV100ConnParams implements DeviceConnParams {
	private final CSwiperController.CSwiperStateChangedListener listener;

	public AudioPortV100ConnParams(CSwiperController.CSwiperStateChangedListener listener) {
		this.listener = listener;
	}

	public CSwiperController.CSwiperStateChangedListener getListener() {
		return listener;
	}
}
