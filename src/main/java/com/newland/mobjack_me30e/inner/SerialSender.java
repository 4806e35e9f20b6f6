package com.newland.mobjack_me30e.inner;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Sends commands to the reader as tones on the headset output (48 kHz, 8-bit stereo, the right
 * channel the inverse of the left). While open it plays a 2.4 kHz carrier that powers the
 * reader; a command frame (0xA5, 16-bit length, payload, Checksum over length and payload, 0x5A)
 * goes out bit by bit, most significant first: a 1 as two 15+15-sample periods, a 0 as three
 * 10+10-sample periods.
 */
final class SerialSender {
	static final int SAMPLE_RATE = 48000;
	private static final byte HIGH = (byte) 0xFF, LOW = 0;
	/**
	 * 96 periods of 10 plus 10 sample pairs make 1920 pairs, which is 40 ms at 48 kHz. A 20-sample
	 * period gives 2.4 kHz.
	 */
	private static final byte[] CARRIER = periods(new byte[1920 * 2], 0, 96, 10);

	private final ResponseWaiter waiter;
	private volatile boolean open = false;
	private volatile byte[] pending;
	private Thread thread;

	SerialSender(ResponseWaiter waiter) {
		this.waiter = waiter;
	}

	/** Powers the reader: starts the carrier. */
	void connect() {
		// Once open, a second connect starts no further thread.
		if (open) {
			return;
		}
		open = true;
		thread = new Thread(new DecodeRunnable(this));
		thread.start();
	}

	boolean isOpen() {
		return open;
	}

	void close() {
		open = false;
		try {
			if (thread != null) {
				// Waits at most 200 ms for the playback thread to finish.
				thread.join(200);
			}
		} catch (InterruptedException ignored) {
		}
	}

	/** Queues a command; it is played at the next carrier block. */
	void send(byte[] payload) {
		// Only the latest command is kept, so a command that has not yet been played is replaced
		// by the next send.
		pending = encode(frame(payload));
	}

	static byte[] frame(byte[] payload) {
		byte[] frame = new byte[payload.length + 5];
		frame[0] = (byte) 0xA5;
		// The length is big-endian in 16 bits, so a payload longer than 65535 bytes wraps.
		frame[1] = (byte) (payload.length >> 8);
		frame[2] = (byte) payload.length;
		System.arraycopy(payload, 0, frame, 3, payload.length);
		frame[frame.length - 2] = Checksum.compute(frame, 1, frame.length - 2);
		frame[frame.length - 1] = 0x5A;
		return frame;
	}

	/** Frame bits as stereo samples, led in and out by 20 carrier periods; every bit is 60 sample pairs. */
	static byte[] encode(byte[] frame) {
		// Each bit takes 60 pairs. With a 20-period lead-in and lead-out of 400 pairs each, a
		// 6-byte frame takes 400 + 2880 + 400 = 3680 pairs, which is 7360 bytes.
		byte[] out = new byte[(400 + frame.length * 8 * 60 + 400) * 2];
		periods(out, 0, 20, 10);
		int pos = 800;
		for (byte b : frame) {
			for (int bit = 7; bit >= 0; bit--) {
				if (((b >> bit) & 1) != 0) {
					// Two periods of 15 plus 15 and three periods of 10 plus 10 both take 60
					// pairs, so every bit advances 120 bytes.
					periods(out, pos, 2, 15);
				} else {
					periods(out, pos, 3, 10);
				}
				pos += 120;
			}
		}
		periods(out, pos, 20, 10);
		return out;
	}

	/** Writes count square periods of half samples each at pos; returns out. */
	private static byte[] periods(byte[] out, int pos, int count, int half) {
		for (int p = 0; p < count * 2; p++) {
			byte left = p % 2 == 0 ? HIGH : LOW;
			for (int i = 0; i < half; i++) {
				out[pos++] = left;
				// In unsigned 8-bit PCM, 0xFF and 0 are the two extremes, so the right channel is
				// always the opposite of the left.
				out[pos++] = (byte) ~left;
			}
		}
		return out;
	}

	/** The playback loop, on the sender's own thread. */
	void send() {
		AudioTrack track = null;
		try {
			// The buffer holds at least two carrier blocks.
			int size = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_8BIT), CARRIER.length * 2);
			track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_8BIT, size, AudioTrack.MODE_STREAM);
			track.play();
			while (open) {
				byte[] frame = pending;
				pending = null;
				// With nothing queued, the carrier keeps playing so the reader stays powered.
				byte[] block = frame != null ? frame : CARRIER;
				if (track.write(block, 0, block.length) < 0) {
					// setError also stops the reader and posts the failure to the listener.
					waiter.setError(ErrorCode.COMMUNICATION_ERROR);
					break;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			waiter.setError(ErrorCode.COMMUNICATION_ERROR);
		} finally {
			// Marked closed on every exit, so a later connect can start playback again.
			open = false;
			if (track != null) {
				track.release();
			}
		}
	}
}
