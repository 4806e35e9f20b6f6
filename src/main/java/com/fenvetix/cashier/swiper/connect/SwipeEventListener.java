/*
 * Callback contract with five methods; four receive a SwiperInfo, and onNotifyFinish receives a
 * description string.
 */
package com.fenvetix.cashier.swiper.connect;

import com.fenvetix.cashier.device.driver.SwiperInfo;

public interface SwipeEventListener {

	void onProcessEvent(ProcessEventType event, SwiperInfo info);

	void onRequestUploadIC55(SwiperInfo info);

	void onMscProcessEnd(SwiperInfo info);

	void requestUploadTc(SwiperInfo info);

	void onNotifyFinish(String description);

}
