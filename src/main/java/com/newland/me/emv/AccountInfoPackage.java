/*
 * Holds the request values for an account-information read: an EMV tag is attached to each field
 * through the EmvTagDefined annotation for the AbstractEmvPackage base to use.
 * ContactEmvModule.runTransaction hands an instance to AccountInfoCommand, so every field should
 * be set before that call. Fields left unset keep Java defaults, zero for the ints and null for
 * the two amount strings.
 */
package com.newland.me.emv;

import com.newland.mtype.module.common.emv.AbstractEmvPackage;
import com.newland.mtype.module.common.emv.EmvTagDefined;

public class AccountInfoPackage extends AbstractEmvPackage {
	/**
	 * The amounts are kept as strings and are not checked or reformatted here, so callers must
	 * supply them already in the form the device expects.
	 */
	public String getAmountAuthorized() {
		return amountAuthorized;
	}

	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}

	public void setAmountAuthorized(String amountAuthorized) {
		this.amountAuthorized = amountAuthorized;
	}

	public String getAmountOther() {
		return amountOther;
	}

	public void setTerminalStatus(int terminalStatus) {
		this.terminalStatus = terminalStatus;
	}

	public void setAmountOther(String amountOther) {
		this.amountOther = amountOther;
	}

	public int getTransactionType() {
		return transactionType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public int getTerminalStatus() {
		return terminalStatus;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public int getAccountType() {
		return accountType;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setProcessingMode(int processingMode) {
		this.processingMode = processingMode;
	}

	public int getCardType() {
		return cardType;
	}

	public void setServiceCode(int serviceCode) {
		this.serviceCode = serviceCode;
	}

	public int getProcessingMode() {
		return processingMode;
	}

	/**
	 * Here tag df35 is a plain int, while QpbocPackage stores the same tag as a byte array of
	 * encoded tags.
	 */
	public void setCtrlFlags(int ctrlFlags) {
		this.ctrlFlags = ctrlFlags;
	}

	public int getServiceCode() {
		return serviceCode;
	}

	public int getCtrlFlags() {
		return ctrlFlags;
	}


	// 交易类型 9c
	@EmvTagDefined(tag = 0x9c)
	private int transactionType;
	// 授权金额 9f02
	@EmvTagDefined(tag = 0x9f02)
	private String amountAuthorized;
	// 其它金额 9f03
	@EmvTagDefined(tag = 0x9f03)
	private String amountOther;
	// 交易处理方式 df70
	@EmvTagDefined(tag = 0xdf70)
	private int processingMode;
	// 终端状态 df71
	@EmvTagDefined(tag = 0xdf71)
	private int terminalStatus;
	// 查询帐户类型 df72
	@EmvTagDefined(tag = 0xdf72)
	private int accountType;
	// 卡片序列号 df73
	@EmvTagDefined(tag = 0xdf73)
	private int sequenceNumber;
	// 业务代码 df74
	@EmvTagDefined(tag = 0xdf74)
	private int serviceCode;
	// 读磁道控制 df35
	@EmvTagDefined(tag = 0xdf35)
	private int ctrlFlags;
	// 卡类型 df7c
	@EmvTagDefined(tag = 0xdf7c)
	private int cardType;

}
