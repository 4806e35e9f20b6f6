package com.fenvetix.android.swiper.adapter;

import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;

/**
 * A reader that also reads IC and contactless cards.
 */
public interface ISwiperEmvAdapter extends ISwiperKeyboardAdapter {
	/**
	 * Overloads startSwiper() and startSwiper(String): an implementation must provide all three.
	 */
	void startSwiper(String amount, ModuleType[] types);

	void cancelEmv(boolean resetDevice);

	void addAID(AIDConfig aidConfig);

	void deleteAID(byte[] aid);

	void clearAllAID();

	void addCAPublicKey(byte[] rid, CAPublicKey key);

	/**
	 * A CA public key is named by both its RID and its index, so deletion needs the pair.
	 */
	void deleteCAPublicKey(byte[] rid, int index);

	void clearAllCAPublicKey(byte[] rid);

	void setConnectParams(String[] params);

	void doSecondIssuance(SecondIssuanceRequest request);

	void cancelPininput();

	void cancelCardRead();
}
