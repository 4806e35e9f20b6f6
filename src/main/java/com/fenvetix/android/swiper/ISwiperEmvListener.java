package com.fenvetix.android.swiper;

import com.newland.mtype.module.common.emv.EmvTransInfo;

/**
 * IC card (EMV) transaction events.
 */
public interface ISwiperEmvListener {
	void onRequestSelectApplication(EmvTransInfo info);

	void onRequestTransferConfirm(EmvTransInfo info);

	void onRequestPinEntry(EmvTransInfo info);

	void onRequestOnline(EmvTransInfo info);

	void onEmvFinished(boolean success, EmvTransInfo info);

	void onFallback(EmvTransInfo info);

	void onError(String message);
}
