/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;
import java.util.Set;

public interface EmvTransController {
	void startEmv(int transType, int cardType, BigDecimal amount, boolean supportForceOnline);

	void startEmv(BigDecimal amount, BigDecimal otherAmount, boolean supportForceOnline);

	void cancelEmv();

	void cancelEmv(boolean transResult);

	EmvTransInfo secondIssuance(SecondIssuanceRequest request);

	EmvCardInfo getCardInfo(Set<Integer> tags);

	EmvTransInfo getTransferInfo(Set<Integer> tags);

	void selectApplication(byte[] aid);

	void sendPinInputResult(byte[] pinErrorCode);

	void transferConfirm(boolean flag);
}
