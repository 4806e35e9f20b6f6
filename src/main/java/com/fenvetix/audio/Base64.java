package com.fenvetix.audio;

/**
 * Decode-only Base64 using the standard alphabet with '+' and '/'.
 */
public class Base64
{	
	private final static String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Alphabet to be used for encoding: A-Z, a-z, 0-9, '+' and '/'.
	 */
	private static char[] ALPHABET = new char[64];

	/**
	 * Covers ASCII 0-127 only; -1 marks every character outside the alphabet.
	 */
	private static byte[] DECODE_TABLE = new byte[128];
	static
	{
		int index = 0;
		for (char ch = 'A'; ch <= 'Z'; ch++) {
			ALPHABET[index++] = ch;
		}
		for (char ch = 'a'; ch <= 'z'; ch++) {
			ALPHABET[index++] = ch;
		}
		for (char ch = '0'; ch <= '9'; ch++) {
			ALPHABET[index++] = ch;
		}
		ALPHABET[index] = '+';
		ALPHABET[index + 1] = '/';

		for (int i = 0; i < DECODE_TABLE.length; i++) {
			DECODE_TABLE[i] = (byte) -1;
		}
		for (int i = 0; i < ALPHABET.length; i++) {
			int c = ALPHABET[i];
			DECODE_TABLE[c] = (byte)i;
		}
	}
	
	
	public static byte[] decode(final String s){
		return decode(s.toCharArray());
	}
	

	/**
	 * Decode the Base64 encoded String into it's equivalent raw data.
	 * 
	 * @param data
	 *            The source array. length%4 must equal 0.
	 */
	public static byte[] decode(final char[] data) {
		return decode(data, 0, data.length);
	}
	
	/**
	 * Decode the Base64 encoded char range into it's equivalent string of raw data.
	 * 
	 * @param data
	 *            The source array. length%4 must equal 0.
	 * @param offset
	 *            The offset from start of the array
	 */
	public static byte[] decode(final char[] data, int offset, int length) {
		// Checked before padding is stripped, so "QQ==" passes but unpadded "QQ" is rejected.
		if (length % 4 != 0){
			throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
		}
		// Trailing '=' are dropped so only data characters are counted.
		for(;length > 0 && data[length - 1 + offset] == '='; length--){
		}

		// Each data char carries 6 bits: "QQ==" gives 2*3/4 = 1 byte, "QUI=" gives 9/4 = 2 bytes.
		final byte[] out = new byte[(length * 3) / 4];

		// Save access time and push outside of loop.
		final int end = length + offset;
		final byte[] DECODE_TABLE = Base64.DECODE_TABLE;
		int j = 0;
		for (int i = offset; i < end; ) {
			int c0 = data[i++];
			int c1 = data[i++];
			int c2;
			if (i < end) {
				c2 = data[i++];
			} else {
				// Special Case for last buffer width. Assume missing bits are zero.
				c2 = 'A';
			}
			int c3;
			if (i < end) {
				c3 = data[i++];
			} else {
				// Special Case for last buffer width. Assume missing bits are zero.
				c3 = 'A';
			}

			// Must precede the table lookups: chars above 127 would index past the 128-entry
			// table.
			if (c0 > 127 || c1 > 127 || c2 > 127 || c3 > 127) {
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			}
			byte b0 = DECODE_TABLE[c0];
			byte b1 = DECODE_TABLE[c1];
			byte b2 = DECODE_TABLE[c2];
			byte b3 = DECODE_TABLE[c3];
			if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			} 
			// Pack and store 3 bytes in output.
			int oct1 = ((b0 << 2) | b1 >>> 4);
			int oct2 = (((b1 & 0xf) << 4) | b2 >>> 2);
			int oct3 = (((b2 & 3) << 6) | b3);
			out[j++] = (byte) oct1;
			// Stops bytes built from filler bits being written past the real output length.
			if (j < out.length) {
				out[j++] = (byte) oct2;
			}
			if (j < out.length) {
				out[j++] = (byte) oct3;
			}
		}
		return out;
	}
}
