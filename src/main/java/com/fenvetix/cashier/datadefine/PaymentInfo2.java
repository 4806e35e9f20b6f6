/*
 * Serializable holder for a person's ID number, name, phone, bank, card verification code and
 * expiry, with plain getters and setters.
 */
package com.fenvetix.cashier.datadefine;

import java.io.Serializable;

/** 隐私信息 */
public class PaymentInfo2 implements Serializable {

	/**
	 * Changing this value makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 6799883456641266417L;
	private String idNo;  //身份证号
	private String name;
	private String phone;
	private String bank;
	private String cvv;
	private String expiry;
	
	public String getCvv() {
		return cvv;
	}

	public void setCvv(String cvv) {
		this.cvv = cvv;
	}

	public void setBank(String s) {
		this.bank = s;
	}
	public void setExpiry(String expiry) {
		this.expiry = expiry;
	}
	
	public String getBank() {
		return bank;
	}

	public String getExpiry() {
		return expiry;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String s) {
		this.name = s;
	}

	public String getPhone() {
		return phone;
	}
	
	public void setPhone(String s) {
		this.phone = s;
	}
	
	public String getIdNo() {
		return idNo;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	
	/**
	 * Sets every field to an empty string, not null. After clear the getters return "", but before
	 * any setter is called they return null.
	 */
	public void clear() {
		idNo = "";
		name = "";
		phone = "";
		bank = "";
		cvv = "";
		expiry = "";
	}  

}
