/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype.util;

import com.newland.mtype.tlv.TLVPackage;

public class ISOUtils {
	public static String hexString(byte[] data) {
		if (data == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(Character.forDigit((b >> 4) & 0x0f, 16)).append(Character.forDigit(b & 0x0f, 16));
		}
		return sb.toString().toUpperCase();
	}

	public static byte[] hex2byte(String hex) {
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4) | Character.digit(hex.charAt(2 * i + 1), 16));
		}
		return out;
	}

	/** Big-endian bytes of value; with trim, leading zero bytes are dropped (at least one byte stays). */
	public static byte[] intToBytes(int value, boolean trim) {
		byte[] all = {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
		int start = 0;
		while (trim && start < 3 && all[start] == 0) {
			start++;
		}
		byte[] out = new byte[4 - start];
		System.arraycopy(all, start, out, 0, out.length);
		return out;
	}

	/** The digits of value, zero-padded to the given count, packed two to a byte. */
	public static byte[] intToBCD(int value, int digits, boolean padLeft) {
		String text = Integer.toString(value);
		while (text.length() < digits) {
			text = "0" + text;
		}
		return str2bcd(text, padLeft);
	}

	/** Packs hex or decimal digits two to a byte; an odd count is padded with 0 on the chosen side. */
	public static byte[] str2bcd(String digits, boolean padLeft) {
		if (digits.length() % 2 != 0) {
			digits = padLeft ? "0" + digits : digits + "0";
		}
		return hex2byte(digits);
	}

	public static TLVPackage newTlvPackage() {
		return new TLVPackage();
	}
}
