/*
 * Holds the result of one PIN entry: a key string, the PIN block bytes and the PIN length.
 */
package com.newland.mobjack_me30e.inner;

final class PinData {

	private String pinKey;
	private byte[] pinBlock;
	private int   pinLength;

	public int getPinLength() {
		return pinLength;
	}

	public void setPinLength(int pinLength) {
		this.pinLength = pinLength;
	}

	public void setPinKey(String pinKey) {
		this.pinKey = pinKey;
	}

	public void setPinBlock(byte[] pinBlock) {
		this.pinBlock = pinBlock;
	}

	public String getPinKey() {
		return pinKey;
	}

	/**
	 * Writes two upper-case hex digits per byte, so bytes 0x1F, 0xA0 give "1FA0"; a null block
	 * gives an empty string.
	 */
	public String getPinBlockHex() {
		StringBuffer writer = new StringBuffer();
		for (int i = 0; pinBlock != null && i < pinBlock.length; i++) {
			writer.append(String.format("%02X", pinBlock[i]));
		}
		return writer.toString();
	}

}
