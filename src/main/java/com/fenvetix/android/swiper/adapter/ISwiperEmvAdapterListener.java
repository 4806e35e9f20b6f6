package com.fenvetix.android.swiper.adapter;

import com.newland.mtype.module.common.emv.EmvTransInfo;

/**
 * EMV events of an ISwiperEmvAdapter.
 */
public interface ISwiperEmvAdapterListener extends ISwiperAdapterListener {
	void onEmvFinished(boolean success, EmvTransInfo info);

	void onFallback(EmvTransInfo info);

	void onRequestOnline(EmvTransInfo info);

	void onRequestPinEntry(EmvTransInfo info);

	void onRequestSelectApplication(EmvTransInfo info);

	void onRequestTransferConfirm(EmvTransInfo info);

	/**
	 * Overloads the numeric onError of ISwiperAdapterListener; an implementer must provide both.
	 */
	void onError(String message);

	/**
	 * Same signature as in ISwiperKeyboardAdapterListener, so one method serves a class
	 * implementing both.
	 */
	void onPinInputCompleted(String ksn, String pinBlock, int pinLength);

	void onWaitingForPinEnter();
}
