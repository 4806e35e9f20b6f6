/*
 * Recharge-specific transaction info that supplies the fixed recharge labels, the swipe amount and
 * the key/value rows used by the confirm, bill and result screens. The result screen reuses the
 * bill rows, and no signature is requested.
 */
package com.fenvetix.cashier.ui.phone.merchantrecharege;

import com.fenvetix.cashier.model.PaymentForCallTransInfo;
import com.fenvetix.cashier.model.KeyValueOption;
import com.fenvetix.cashier.util.CardNoMask;
import com.fenvetix.cashier.util.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

public class MerchantRechargeTransInfo extends PaymentForCallTransInfo {

	@Override
	public String getSwipeAmount() {
		// The raw amount field is used, without formatting.
		return this.amount;
	}

	@Override
	public List<KeyValueOption> getResultInfo() {
		return getBillInfo();
	}

	@Override
	public List<KeyValueOption> getConfirmInfo() {
		List<KeyValueOption> infos = new ArrayList<KeyValueOption>();
		infos.add(new KeyValueOption("充值账户", this.exMobileNum));
		// A null amount shows as empty text here, while getBillInfo formats the amount without a
		// null check.
		infos.add(new KeyValueOption("充值金额",
				this.getAmount() == null ? "" : CommonUtils2.formatAmount(this
						.getAmount()), true));

		return infos;
	}

	@Override
	public String getRepayName() {
		return "充值";
	}

	@Override
	public String getTransTitle() {
		return "充值";
	}

	@Override
	public String getTransTypeName() {
		return "充值";
	}

	@Override
	public List<KeyValueOption> getBillInfo() {
		List<KeyValueOption> result = new ArrayList<KeyValueOption>();
		result.add(new KeyValueOption("充值账户:", this.exMobileNum));
		result.add(new KeyValueOption("充值金额:",
				CommonUtils2.formatAmount(getAmount()), true));
		// The payment card number is passed through maskCardNo before display.
		result.add(new KeyValueOption("付款卡:", CardNoMask
				.maskCardNo(getPaymentCardNo())));
		// The time shown is the device clock when the list is built, not a value from the server.
		result.add(new KeyValueOption("交易时间:", CommonUtils2.currentDateTime()));
		return result;
	}
	
	@Override
	public boolean isSignatureNeeded() {
		return false;
	}
}
