/*
 * Runs a QPBOC transaction for a given amount and returns the kernel's transaction info. Each
 * start call first fills the request field with the transaction type, card slot, amount in minor
 * units and a tag list, then sends it as a QpbocCommand with the caller's timeout. The tag list
 * covers the tags EmvTransInfo needs; it is encoded once when the class loads and shared by every
 * request. The request field is overwritten on each call, and calls made on one instance share it.
 */
package com.newland.me.emv;

import com.newland.me.request.emv.QpbocCommand;
import com.newland.mtype.ModuleType;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.QPBOCModule;
import com.newland.mtype.util.Dump;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class QpbocModule extends AbstractModule implements QPBOCModule {

	private static DeviceLogger logger = DeviceLoggerFactory
			.getLogger(QpbocModule.class);
	private static byte[] contextTags;
	private QpbocPackage request;
	static {
		Set<Integer> headerTags = EmvTransInfo.getRelativeTags(EmvTransInfo.class);
		contextTags = ContactEmvModule.toTagBytes(headerTags);
		logger.debug("trans context:" + Dump.getHexDump(contextTags));
	}

	public QpbocModule(AbstractDevice device) {
		super(device);
	}

	// Converts the amount to minor units (cents) as a decimal string.
	private String toAmountString(BigDecimal amt) {
		// Example: 12.345 rounds half up to 12.35, which times 100 is 1235.00 and becomes "1235".
		// The limit of 999999999999 allows at most 9999999999.99.
		amt = amt.setScale(2, RoundingMode.HALF_UP);
		amt = amt.multiply(new BigDecimal("100"));
		BigInteger bigData = amt.toBigInteger();

		long ret = bigData.longValue();
		if (ret > 999999999999L) {
			throw new IllegalArgumentException("amt out of range:" + ret);
		}
		return Long.toString(ret);
	}

	private void prepareRequest(int tradeType, int cardSlot, BigDecimal amt) {
		request = new QpbocPackage();
		request.setTransactionType(tradeType);
		request.setCardType(cardSlot);
		// A null amount leaves amountAuthorized unset rather than failing.
		if (amt != null) {
			request.setAmountAuthorized(toAmountString(amt));
		}
		// The same static array is shared by every request, so it must not be changed through the
		// package.
		request.setCtrlFlags(contextTags);
	}

	@Override
	public String getExModuleType() {
		return null;
	}

	@Override
	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_QPBOC;
	}

	@Override
	public boolean isStandardModule() {
		return true;
	}

	@Override
	public EmvTransInfo startQPBOC(int tradType, int cardSlotNo, BigDecimal amt,
			long timeout, TimeUnit timeunit) {
		prepareRequest(tradType, cardSlotNo, amt);
		QpbocCommand command = new QpbocCommand(
				request);
		QpbocCommand.QpbocResult result = (QpbocCommand.QpbocResult) execute(command, timeout, timeunit);
		return result.getTransInfo();
	}

	@Override
	public EmvTransInfo startQPBOC(BigDecimal amt, long timeout,
			TimeUnit timeunit) {
		// The same as the five-argument overload called with transaction type 0 and card slot 11.
		prepareRequest(0, 11, amt);
		QpbocCommand command = new QpbocCommand(
				request);
		QpbocCommand.QpbocResult result = (QpbocCommand.QpbocResult) execute(command, timeout, timeunit);
		return result.getTransInfo();
	}

}
