package com.fenvetix.cswiper.protocol;

import java.util.Arrays;

/**
 * Frames of the UART reader protocol: STX (0x02), sequence number, operation, status, code,
 * 16-bit data length, data, XOR of every byte from the sequence number to the end of the data,
 * ETX (0x03). A request has status 'R'; a reply has 'A' (done) or 'E' (refused, the reason in
 * code). Decoding returns 0 for a good frame (its data in getData), 2 while the frame is still
 * incomplete, and 1 for a refused or damaged frame, with getData giving [1, reason] when the
 * reader refused and [0, cause] when the frame itself was bad: 1 damaged, 2 another operation,
 * 3 another sequence number. A notification the reader sends on its own (such as a finished swipe,
 * operation 0x05) carries the sequence number the phone uses next.
 */
public class ProtocolCodec {
	public static final byte STX = 0x02, ETX = 0x03;
	public static final byte REQUEST = 'R', ACCEPTED = 'A', REFUSED = 'E';

	private byte lastSequence;
	private byte[] data;

	public byte[] buildFrame(byte sequence, byte operation, byte[] data) {
		lastSequence = sequence;
		return build(sequence, operation, REQUEST, (byte) 0, data);
	}

	public byte[] buildReply(byte sequence, byte operation, byte status, byte code, byte[] data) {
		return build(sequence, operation, status, code, data);
	}

	private static byte[] build(byte sequence, byte operation, byte status, byte code, byte[] data) {
		int length = data == null ? 0 : data.length;
		byte[] frame = new byte[length + 9];
		frame[0] = STX;
		frame[1] = sequence;
		frame[2] = operation;
		frame[3] = status;
		frame[4] = code;
		frame[5] = (byte) (length >> 8);
		frame[6] = (byte) length;
		if (length > 0) {
			System.arraycopy(data, 0, frame, 7, length);
		}
		frame[length + 7] = xor(frame, 1, length + 7);
		frame[length + 8] = ETX;
		return frame;
	}

	private static byte xor(byte[] frame, int from, int to) {
		byte x = 0;
		for (int i = from; i < to; i++) {
			x ^= frame[i];
		}
		return x;
	}

	/** Decodes a reply to the last frame built. */
	public int decode(byte[] frame) {
		return decodeExpected(frame, (byte) -1, lastSequence, false);
	}

	/** Decodes a frame that must carry the given operation and sequence number. */
	public int decodeExpected(byte[] frame, byte operation, byte sequence) {
		return decodeExpected(frame, operation, sequence, true);
	}

	private int decodeExpected(byte[] frame, byte operation, byte sequence, boolean checkOperation) {
		data = null;
		int start = 0;
		while (start < frame.length && frame[start] != STX) {
			start++;
		}
		if (frame.length - start < 9) {
			return 2;
		}
		int length = ((frame[start + 5] & 0xff) << 8) | (frame[start + 6] & 0xff);
		if (frame.length - start < length + 9) {
			return 2;
		}
		if (frame[start + length + 8] != ETX || xor(frame, start + 1, start + length + 7) != frame[start + length + 7]) {
			return fail(0, 1);
		}
		if (checkOperation && frame[start + 2] != operation) {
			return fail(0, 2);
		}
		if (frame[start + 1] != sequence) {
			return fail(0, 3);
		}
		if (frame[start + 3] == REFUSED) {
			return fail(1, frame[start + 4]);
		}
		data = Arrays.copyOfRange(frame, start + 7, start + 7 + length);
		return 0;
	}

	private int fail(int kind, int reason) {
		data = new byte[]{(byte) kind, (byte) reason};
		return 1;
	}

	public byte[] getData() {
		return data;
	}
}
