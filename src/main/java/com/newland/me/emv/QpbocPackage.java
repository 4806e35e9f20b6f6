package com.newland.me.emv;

import com.newland.mtype.module.common.emv.AbstractEmvPackage;
import com.newland.mtype.module.common.emv.EmvTagDefined;

public class QpbocPackage extends AbstractEmvPackage {
	
	// 交易类型 9c
	@EmvTagDefined(tag = 0x9c)
	private int transactionType;
	// 授权金额 9f02
	@EmvTagDefined(tag = 0x9f02)
	private String amountAuthorized;
	// 卡类型 df7c
	@EmvTagDefined(tag = 0xdf7c)
	private int cardType;
	// 读磁道控制 df35
	@EmvTagDefined(tag = 0xdf35)
	private byte[] ctrlFlags;

	/**
	 * @return the amountAuthorized
	 */
	public String getAmountAuthorized() {
		return amountAuthorized;
	}

	/**
	 * @param transactionType
	 *            the transactionType to set
	 */
	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}

	/**
	 * @param amountAuthorized
	 *            the amountAuthorized to set
	 */
	public void setAmountAuthorized(String amountAuthorized) {
		this.amountAuthorized = amountAuthorized;
	}

	/**
	 * @param ctrlFlags
	 *            the ctrlFlags to set
	 */
	public void setCtrlFlags(byte[] ctrlFlags) {
		// The array is stored as given, so later changes the caller makes to it show up in this
		// package.
		this.ctrlFlags = ctrlFlags;
	}

	/**
	 * @return the transactionType
	 */
	public int getTransactionType() {
		return transactionType;
	}

	/**
	 * @param cardType
	 *            the cardType to set
	 */
	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	/**
	 * @return the ctrlFlags
	 */
	public byte[] getCtrlFlags() {
		return ctrlFlags;
	}

	/**
	 * @return the cardType
	 */
	public int getCardType() {
		return cardType;
	}

}
