/*
 * Models a mobile top-up order and builds the label/value rows shown on the confirm and result
 * screens. The result screen reuses the bill rows. The bill rows add a masked payment card and a
 * timestamp to the account name and formatted amount that the confirm rows show.
 */
package com.fenvetix.cashier.ui.phone.mobilecharge;

import com.fenvetix.cashier.model.KeyValueOption;
import com.fenvetix.cashier.model.PaymentForCallTransInfo;
import com.fenvetix.cashier.util.CardNoMask;
import com.fenvetix.cashier.util.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值订单，负责填充用户列表参数
 * 
 * 
 */
public class MobileRechargeInfo extends PaymentForCallTransInfo {

	public String code;   // 充值面额编号
	public String mobile; // 充值手机号

	@Override
	public String getSwipeAmount() {
		// Returns the raw amount field as stored, without the formatting applied to the displayed
		// rows.
		return amount;
	}

	@Override
	public List<KeyValueOption> getResultInfo() {
		// Because this delegates to getBillInfo, the result screen's time is taken when this is
		// called, not when the payment went through.
		return this.getBillInfo();
	}

	@Override
	public List<KeyValueOption> getConfirmInfo() {
		List<KeyValueOption> l = new ArrayList<KeyValueOption>();
		l.add(new KeyValueOption("充值账户", productName));
		// A null amount is shown as an empty string, so confirmation can render before an amount
		// is set.
		l.add(new KeyValueOption("充值金额", getAmount() == null ? "" : CommonUtils2.formatAmount(getAmount()), true));
		return l;
	}

	@Override
	public List<KeyValueOption> getBillInfo() {
		List<KeyValueOption> l = new ArrayList<KeyValueOption>();
		l.add(new KeyValueOption("充值账户", productName));
		l.add(new KeyValueOption("充值金额:", CommonUtils2.formatAmount(getAmount()), true));
		l.add(new KeyValueOption("付款卡:", CardNoMask.mask(this.getPaymentCardNo())));
		// Reads the device clock each time the list is built, so repeated calls give different
		// times.
		l.add(new KeyValueOption("交易时间:", CommonUtils2.getCurrentDateTime()));
		return l;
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
	public boolean isSignatureNeeded() {
		return true;
	}
}
