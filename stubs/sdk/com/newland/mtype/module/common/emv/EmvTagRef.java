/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype.module.common.emv;

import com.newland.mtype.util.ISOUtils;

import java.nio.charset.Charset;

/**
 * Format of one EMV tag: "n" numeric (BCD, right-aligned), "cn" compressed numeric (BCD padded
 * with F), "an" text, "b" binary; length in bytes, 0 when variable.
 */
public class EmvTagRef {
	private static final Charset TEXT = Charset.forName("GBK");
	private final int tag;
	private final String format;
	private final int length;

	public EmvTagRef(int tag, String format, int length) {
		this.tag = tag;
		this.format = format;
		this.length = length;
	}

	public int getTag() {
		return tag;
	}

	public String getFormat() {
		return format;
	}

	public byte[] toBytes(String value) {
		if ("an".equals(format) || !value.matches("[0-9A-Fa-f]*")) {
			return value.getBytes(TEXT);
		}
		StringBuilder digits = new StringBuilder(value);
		if (digits.length() % 2 != 0) {
			if ("cn".equals(format)) digits.append('F'); else digits.insert(0, '0');
		}
		while ("n".equals(format) && digits.length() < length * 2) {
			digits.insert(0, '0');
		}
		return ISOUtils.hex2byte(digits.toString());
	}

	public String toText(byte[] value) {
		if ("an".equals(format)) {
			return new String(value, TEXT);
		}
		String hex = ISOUtils.hexString(value);
		return "cn".equals(format) ? hex.replaceAll("F+$", "") : hex;
	}

	/** Numeric tags hold decimal BCD, the others big-endian binary. */
	public byte[] toBytes(long value) {
		if ("n".equals(format)) {
			return toBytes(Long.toString(value));
		}
		byte[] all = ISOUtils.intToBytes((int) value, true);
		if (length <= all.length) {
			return all;
		}
		byte[] out = new byte[length];
		System.arraycopy(all, 0, out, length - all.length, all.length);
		return out;
	}

	public long toNumber(byte[] value) {
		if ("n".equals(format)) {
			String digits = ISOUtils.hexString(value);
			return digits.isEmpty() ? 0 : Long.parseLong(digits);
		}
		long n = 0;
		for (byte b : value) {
			n = (n << 8) | (b & 0xff);
		}
		return n;
	}
}
