/*
 * Holds one credit card repayment: the card number, an optional mobile number, and the price and
 * fee from the fee query, on top of the amount and result fields it inherits. It is Serializable
 * so the activity can receive it as an intent extra. It turns these fields into KeyValueOption
 * lists for the confirm, bill and result screens.
 */
package com.fenvetix.cashier.ui.phone.creditcardpayment;

import com.fenvetix.cashier.model.KeyValueOption;
import com.fenvetix.cashier.model.PaymentForCallTransInfo;
import com.fenvetix.cashier.util.CardNoMask;
import com.fenvetix.cashier.util.CommonUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreditCardPaymentInfo extends PaymentForCallTransInfo implements
		Serializable {

	// 信用卡号
	private String number;

	// 手机号码
	private String mobileNumber = "";

	// 金额
	private String price;

	// 手续费
	private String fee;
	
	// 交易系统参考号
	private String sysSeq = "";

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	@Override
	public String getPrice() {
		return price;
	}

	@Override
	public void setPrice(String price) {
		this.price = price;
	}

	@Override
	public String getFee() {
		return fee;
	}

	@Override
	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getSysSeq() {
		return sysSeq;
	}

	public void setSysSeq(String sysSeq) {
		this.sysSeq = sysSeq;
	}
	
	@Override
	public List<KeyValueOption> getResultInfo() {
		List<KeyValueOption> resultInfo = new ArrayList<KeyValueOption>();
		// A missing reference number is shown as an empty value.
		resultInfo.add(new KeyValueOption("交易流水号:", sysref == null ? "" : sysref));
		resultInfo.add(new KeyValueOption("还款信用卡:", CardNoMask.maskCardNo(getNumber())));
		// paymentCardNo is set by the activity before the fee query, and each X in the masked
		// number is shown as an asterisk.
		resultInfo.add(new KeyValueOption("付款银行卡:", paymentCardNo.replace("X", "*")));
		// Shows the time this list is built, not a time taken from the server response.
		resultInfo.add(new KeyValueOption("交易时间:", CommonUtils2.getCurrentTime()));
		resultInfo.add(new KeyValueOption("还款金额:", CommonUtils2.formatAmount(getAmount()),
				true));
		resultInfo.add(new KeyValueOption("手续费:", CommonUtils2.formatAmount(getFee()), true));
		// The price comes from the fee query response and is listed after the repaid amount and
		// the fee.
		resultInfo.add(new KeyValueOption("刷卡金额:", CommonUtils2.formatAmount(getPrice()), true));
		return resultInfo;
	}

	@Override
	public List<KeyValueOption> getConfirmInfo() {
		List<KeyValueOption> confirmInfo = new ArrayList<KeyValueOption>();
		confirmInfo.add(new KeyValueOption("信用卡号:", CardNoMask.maskCardNo(getNumber())));
		confirmInfo.add(new KeyValueOption("还款金额:", CommonUtils2.formatAmount(getAmount()),
				true));
		return confirmInfo;
	}

	@Override
	public List<KeyValueOption> getBillInfo() {
		// The bill shows the same card number and amount as the confirm screen.
		return getConfirmInfo();
	}

	@Override
	public boolean isSignatureNeeded() {
		return false;
	}

	@Override
	public String getSwipeAmount() {
		// The amount to swipe is the repayment amount, not the price returned by the fee query.
		return amount;
	}

	@Override
	public String getRepayName() {
		return "还款";
	}

	@Override
	public String getTransTitle() {
		return "信用卡还款";
	}

	@Override
	public String getTransTypeName() {
		return "信用卡还款";
	}

}
