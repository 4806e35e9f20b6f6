/*
 * Holds the data for one bank transfer as it moves between screens. The payee bank, card, name and
 * transfer type come from earlier input, while the order query and the deposit result add the fee,
 * price, sid, bill number and order id. Being Serializable, it travels as the "trans_info" intent
 * extra. The list methods turn these fields into label and value rows for the confirm, bill and
 * result screens, and the swiped amount is the price rather than the transfer amount.
 */
package com.fenvetix.cashier.ui.phone.remittance;

import com.fenvetix.cashier.model.KeyValueOption;
import com.fenvetix.cashier.model.PaymentForCallTransInfo;
import com.fenvetix.cashier.util.CardNoMask;
import com.fenvetix.cashier.util.CommonUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 转账汇款的交易信息
 */
public class RemittanceTransInfo extends PaymentForCallTransInfo implements Serializable {
	private String bankName;
	private String bankCode;
	private String cardNumber;
	private String name;
	private String tranType;
	/**
	 * Text shown as the arrival time on the confirm and result pages; tranType itself is the code
	 * sent with the order request.
	 */
	private String tranTypeText;
	/**
	 * Set from the order query's fee after toYuan; formatted for the result page and converted
	 * back with toFen for the deposit request.
	 */
	private String handlingCharge;
	/**
	 * Service id returned by the order query and sent with the deposit request.
	 */
	private String sidCode;
	private String phoneNum;
	private String billNo;
	/**
	 * Order id from the order query; it is read with optString, so it is an empty string when the
	 * server omits it.
	 */
	private String remOrder;
	private String channelNo;
	private String amountInfo;
	private String maxAmount;
	private String addition;
	private String sysReq;
	

	public String getRemOrder() {
		return remOrder;
	}

	public void setRemOrder(String remOrder) {
		this.remOrder = remOrder;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankCode() {
		return this.bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}
	public String getCardNumber() {
		return cardNumber;
	}
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public String getAmount() {
		// amount is an inherited field; these overrides read and write that same field.
		return amount;
	}
	@Override
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getTranType() {
		return tranType;
	}
	public void setTranType(String tranType) {
		this.tranType = tranType;
	}
	public String getTranTypeText() {
		return tranTypeText;
	}
	public void setTranTypeText(String tranTypeText) {
		this.tranTypeText = tranTypeText;
	}
	public String getHandlingCharge() {
		return handlingCharge;
	}
	public void setHandlingCharge(String handlingCharge) {
		this.handlingCharge = handlingCharge;
	}
	
	@Override
	public String getBillNo() {
		return this.billNo;
	}
	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}
	public String getSidCode() {
		return this.sidCode;
	}
	public void setSidCode(String sidCode) {
		this.sidCode = sidCode;
	}
	public String getPhoneNum() {
		return this.phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	public String getChannelNo() {
		return channelNo;
	}
	public void setChannelNo(String channelNo) {
		this.channelNo = channelNo;
	}
	public String getAmountInfo() {
		return amountInfo;
	}
	public void setAmountInfo(String info) {
		this.amountInfo = info;
	}
	public String getMaxAmount() {
		return maxAmount;
	}
	public void setMaxAmount(String maxAmount) {
		this.maxAmount = maxAmount;
	}
	public String getAddition() {
		return addition;
	}
	public void setAddition(String addition) {
		this.addition = addition;
	}
	public String getSysReq() {
		return sysReq;
	}
	public void setSysReq(String sysReq) {
		this.sysReq = sysReq;
	}
	/**
	 * 获取交易结果信息
	 */
	@Override
	public List<KeyValueOption> getResultInfo() {
		List<KeyValueOption> confirmInfo = new ArrayList<KeyValueOption>();
		// sysref and paymentCardNo are inherited; paymentCardNo is set from the swipe's masked
		// PAN, and its X characters are shown as asterisks.
		confirmInfo.add(new KeyValueOption("交易流水号", sysref));
		// The payee card number is masked with CardNoMask before display.
		confirmInfo.add(new KeyValueOption("转账借记卡", CardNoMask.mask(getCardNumber())));
		confirmInfo.add(new KeyValueOption("付款借记卡", paymentCardNo.replace("X", "*")));
		confirmInfo.add(new KeyValueOption("到账时间", getTranTypeText()));
		// The transaction time is the device clock at the moment the list is built, not a value
		// from the server.
		confirmInfo.add(new KeyValueOption("交易时间", CommonUtils2.currentTime()));
		// The three money rows pass true as the third argument, unlike the plain text rows above
		// them.
		confirmInfo.add(new KeyValueOption("转账金额", CommonUtils2.formatMoney(getAmount()), true));
		confirmInfo.add(new KeyValueOption("手续费", CommonUtils2.formatMoney(getHandlingCharge()), true));
		confirmInfo.add(new KeyValueOption("刷卡金额", CommonUtils2.formatMoney(getPrice()), true));
		return confirmInfo;
	}
	/**
	 * 支付之前的信息确认列表
	 */
	@Override
	public List<KeyValueOption> getConfirmInfo() {
		List<KeyValueOption> confirmInfo = new ArrayList<KeyValueOption>();
		confirmInfo.add(new KeyValueOption("收款银行", getBankName()));
		confirmInfo.add(new KeyValueOption("收款卡号", CardNoMask.mask(getCardNumber())));
		confirmInfo.add(new KeyValueOption("收款人", name));
		confirmInfo.add(new KeyValueOption("到账时间", tranTypeText));
		confirmInfo.add(new KeyValueOption("刷卡金额", CommonUtils2.formatMoney(getPrice()), true));
		return confirmInfo;
	}
	
	@Override
	public List<KeyValueOption> getBillInfo() {
		// The bill reuses the confirm list, so any change to getConfirmInfo also changes the bill.
		return getConfirmInfo();
	}
	/**
	 * 是否需要签名
	 */
	@Override
	public boolean isSignatureNeeded() {
		// No signature is collected for transfers.
		return false;
	}

	@Override
	public String getSwipeAmount() {
		// The amount charged on the card is the price from the order query, not the transfer
		// amount.
		return getPrice();
	}

	@Override
	public String getRepayName() {
		return "转账";
	}

	@Override
	public String getTransTitle() {
		return "转账汇款";
	}

	@Override
	public String getTransTypeName() {
		return "转账汇款";
	}
	

}
