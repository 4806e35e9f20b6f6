package com.newland.mobjack_me30e.inner;

/**
 * CRC-8 (polynomial 0x31, reflected, initial 0) of a frame's length and payload bytes.
 */
final class Checksum {
	/**
	 * Covers data[start] up to but not including data[end]. frame passes 1 and length minus 2, so
	 * neither 0xA5 nor the checksum slot is included.
	 */
	static byte compute(byte[] data, int start, int end) {
		int crc = 0;
		for (int i = start; i < end; i++) {
			crc ^= data[i] & 0xff;
			for (int bit = 0; bit < 8; bit++) {
				// 0x8C is 0x31 with its bits reversed, the form the reflected algorithm shifts
				// right with.
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8C : crc >>> 1;
			}
		}
		return (byte) crc;
	}
}
