/*
 * Holds the state of a revocation (cancelled transaction) and turns it into labelled rows for the
 * confirm, result and bill screens. It adds the bank name and card type to the inherited
 * transaction data. Its result rows depend on the result code set by RevocationPaymentActivity,
 * and isTcUploadNeeded decides whether that activity takes the TC-upload path after submitting.
 */
package com.fenvetix.cashier.ui.phone.revocation;

import com.fenvetix.cashier.model.KeyValueOption;
import com.fenvetix.cashier.model.PaymentForCallTransInfo;
import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.util.CardNoMask;
import com.fenvetix.cashier.util.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

public class RevocationInfo extends PaymentForCallTransInfo {

	private String bankName;
	private String cardType;
	
	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	@Override
	public String getSwipeAmount() {
		// A revocation swipes for the same amount as the transaction itself.
		return getAmount();
	}

	@Override
	public List<KeyValueOption> getResultInfo() {
		List<KeyValueOption> list = new ArrayList<KeyValueOption>();
		list.add(new KeyValueOption("商户名称:", AppConfig.merchantName));
		// paymentCardNo is the inherited field that RevocationPaymentActivity sets from the chosen
		// record before it submits.
		list.add(new KeyValueOption("付款卡:", CardNoMask.maskCardNo(paymentCardNo)));
		list.add(new KeyValueOption("交易金额:", CommonUtils2.formatAmount(this.getAmount()), true));
		// Only result code 1 gets the success label; 0 and -1 both get the unknown-result label.
		list.add(new KeyValueOption("交易状态:", getResultCode() == 1 ? "撤销成功" : "结果未知"));
		// The time shown is the device clock when the list is built, not the time of the original
		// deal.
		list.add(new KeyValueOption("交易时间:", CommonUtils2.getCurrentTime()));
		return list;
	}

	@Override
	public String getRepayName() {
		return "撤销";
	}

	@Override
	public List<KeyValueOption> getConfirmInfo() {
		List<KeyValueOption> list = new ArrayList<KeyValueOption>();
		list.add(new KeyValueOption("商户名称:", "", AppConfig.merchantName));
		String accountNo = "";
		// Settle mode "1" masks the account with maskAccount; any other value, including null,
		// uses card-number masking.
		if("1".equals(AppConfig.merchantInfo.getSettleMode())){
			accountNo = CommonUtils2.maskAccount(AppConfig.merchantInfo.getSettleAccount());
		}else{
			accountNo = CardNoMask.maskCardNo(AppConfig.merchantInfo.getSettleAccount());
		}
		list.add(new KeyValueOption("结算账户:", "", accountNo));
		return list;
	}

	@Override
	public List<KeyValueOption> getBillInfo() {
		// The bill shows exactly the result rows.
		return getResultInfo();
	}

	@Override
	public boolean isSignatureNeeded() {
		return true;
	}
	
	/**
	 * The caller passes the amount and time already formatted; this only labels them.
	 */
	public List<KeyValueOption> getRevocationConfirmInfo(String money, String time){
		List<KeyValueOption> list = new ArrayList<KeyValueOption>();
		list.add(new KeyValueOption("收款金额", money, true));
		list.add(new KeyValueOption("交易时间", time));
		return list;
	}
	
	private boolean isNull(String value) {
		// Treats null, the empty string and the literal text "null" as missing.
		return value == null || "".equals(value) || "null".equals(value);
	}
	
	public boolean isTcUploadNeeded() {
		// A TC upload is needed only when both icc55 and authcode hold values; for example, icc55
		// set but authcode "null" gives false.
		if (!isNull(icc55) && !isNull(authcode)) {
			return true;
		}
		return false;
	}
	
	@Override
	public String getTransTitle() {
		return "撤销交易";
	}

	@Override
	public String getTransTypeName() {
		return "撤销交易";
	}
}
