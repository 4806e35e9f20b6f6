/*
 * Holds one decoded swipe, filled in field by field by SwipeSession as it parses a swipe frame.
 * Apart from plain accessors, it offers two derived views: the raw payload rendered byte by byte,
 * and a masked card number built from the leading digits, the last four and the display length.
 */
package com.newland.mobjack.inner;

final class SwipeResult {
	private String cardNumber;
	private String cardHolder;
	/**
	 * SwipeSession sets 32 here for every swipe frame it parses through to the end.
	 */
	private int type;
	private String track2;
	/**
	 * Display length taken from the frame; getMaskedNumber uses it to work out how many asterisks
	 * to insert.
	 */
	private int cardLength;
	private String last4;
	/**
	 * Leading digits that stay visible in getMaskedNumber.
	 */
	private String front;
	private String expiryDate;
	private String serialNo;
	private int readFlag;
	private int statusByte;
	private int checkByte;
	/**
	 * Payload bytes that follow the three status bytes, without the frame's last two bytes.
	 */
	private byte[] rawData;

	public SwipeResult() {
	}

	public String getSerialNo() {
		return this.serialNo;
	}

	public void setType(int type){
		this.type = type;
	}

	public void setSerialNo(String serialNo){
		this.serialNo = serialNo;
	}

	public void setRawData(byte[] rawData){
		this.rawData = rawData;
	}

	/**
	 * A null rawData yields an empty string; otherwise each byte is formatted on its own and
	 * appended in order.
	 */
	public String getRawDataHex() {
		StringBuffer data = new StringBuffer();
		for (int i = 0; (this.rawData != null) && (i < this.rawData.length); i++) {
			data.append(String.format("", new Object[] { Byte
					.valueOf(this.rawData[i]) }));
		}
		return data.toString();
	}

	public void setReadFlag(int readFlag) {
		this.readFlag = readFlag;
	}

	public void setCardNumber(String cardNumber) {
    	this.cardNumber = cardNumber;
    }

	public String getCardHolder() {
		return this.cardHolder;
	}

	public void setStatusByte(int statusByte) {
		this.statusByte = statusByte;
	}

    public void setTrack2(String track2){
    	this.track2 = track2;
    }

	public int getReadFlag() {
		return this.readFlag;
	}

	public void setCheckByte(int checkByte) {
		this.checkByte = checkByte;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public int getStatusByte() {
		return this.statusByte;
	}

	public void setCardLength(int cardLength) {
		this.cardLength = cardLength;
	}

	public void setFront(String front) {
		this.front = front;
	}

	public int getCheckByte() {
		return this.checkByte;
	}

	public void setLast4(String last4) {
		this.last4 = last4;
	}

	public String getCardNumber() {
		return this.cardNumber;
	}

	public String getExpiryDate() {
		return this.expiryDate;
	}

	public String getMaskedNumber() {
		// Returns an empty string unless front is set and last4 has exactly four characters.
		if (this.front == null || this.last4 == null || this.last4.length() != 4) {
			return "";
		}
		StringBuffer number = new StringBuffer();
		number.append(this.front);
		number.append(" ");
		// Inserts one asterisk per hidden digit: cardLength 16, front "123456" and last4 "7890"
		// give "123456 ****** 7890". If front and last4 already reach cardLength, no asterisks
		// appear but both spaces stay.
		for(int i = 0; i < cardLength - this.front.length() - this.last4.length(); i++){
			number.append("*");
		}
		number.append(" ");
		number.append(this.last4);
		return number.toString();
	}
}
