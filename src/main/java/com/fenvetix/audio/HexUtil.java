package com.fenvetix.audio;

/**
 * Hex text to bytes.
 */
final class HexUtil {
	/** Two hex digits per byte; an odd last digit is dropped. */
	static byte[] toBytes(String hex) {
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			// High digit shifted four bits, OR the low one: "1F" gives 0x1F, 31.
			out[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4) | Character.digit(hex.charAt(2 * i + 1), 16));
		}
		return out;
	}
}
