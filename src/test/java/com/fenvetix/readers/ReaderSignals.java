package com.fenvetix.readers;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Looper;

import com.fenvetix.decode.ByteDecoder;
import com.fenvetix.decode.DecodeBuffer;
import com.fenvetix.decoder.config.DecodeParams;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers that play the card reader's side: reply frames as the reader's audio, a
 * microphone that hears them, the headset jack, and waiting while background threads work.
 */
public final class ReaderSignals {
	private ReaderSignals() {
	}

	/** An audio-jack reply frame: 0xA5, 16-bit length, payload, CRC-8 (Maxim) of length and payload, 0x5A. */
	public static byte[] jackFrame(byte[] payload) {
		// Frame size is payload + 5. For example, a 3-byte payload gives 8 bytes: marker, 2 length
		// bytes, payload, CRC, marker.
		byte[] f = new byte[payload.length + 5];
		f[0] = (byte) 0xA5;
		// The length is big-endian in 16 bits, so a payload over 65535 bytes would have its length
		// wrapped.
		f[1] = (byte) (payload.length >> 8);
		f[2] = (byte) payload.length;
		System.arraycopy(payload, 0, f, 3, payload.length);
		int crc = 0;
		// The CRC covers the length bytes and the payload only, not the two markers. It starts at
		// 0 and uses the reflected polynomial 0x8C.
		for (int i = 1; i < f.length - 2; i++) {
			crc ^= f[i] & 0xff;
			for (int b = 0; b < 8; b++) {
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8C : crc >>> 1;
			}
		}
		f[f.length - 2] = (byte) crc;
		f[f.length - 1] = 0x5A;
		return f;
	}

	/**
	 * The frame as the reader sends it back, Manchester coded at 16 samples a half bit: a lead-in
	 * of 0 bits, each byte as 8 bits (most significant first) and an even parity bit, 5 trailing
	 * 0 bits, then silence.
	 */
	public static short[] manchester(byte[] frame) {
		List<Integer> bits = new ArrayList<Integer>();
		for (int i = 0; i < 30; i++) {
			bits.add(0);
		}
		for (byte b : frame) {
			for (int i = 7; i >= 0; i--) {
				bits.add((b >> i) & 1);
			}
			// This bit is 1 when the byte has an odd number of ones, which makes the count of ones
			// across the 9 bits even.
			bits.add(Integer.bitCount(b & 0xff) % 2);
		}
		for (int i = 0; i < 5; i++) {
			bits.add(0);
		}
		// Each bit takes 32 samples, with 400 silent samples before and 3000 after. An 8-byte
		// frame is 30 + 72 + 5 = 107 bits, which is 6824 samples.
		short[] out = new short[400 + bits.size() * 32 + 3000];
		int pos = 400;
		for (int bit : bits) {
			// A 1 starts high and a 0 starts low, and each flips halfway through the bit.
			short first = (short) (bit == 1 ? 12000 : -12000);
			for (int i = 0; i < 32; i++) {
				out[pos++] = i < 16 ? first : (short) -first;
			}
		}
		return out;
	}

	/**
	 * A frame as the frame-protocol reader sends it: 99 short pulses (9 samples) to train on, then
	 * each bit, most significant first, as four short pulses for a 1 or two long ones for a 0.
	 */
	public static short[] pulses(byte[] frame) {
		List<Integer> widths = new ArrayList<Integer>();
		for (int i = 0; i < 99; i++) {
			widths.add(9);
		}
		for (byte b : frame) {
			for (int i = 7; i >= 0; i--) {
				// A 1 takes 4 × 9 = 36 samples and a 0 takes 2 × 18 = 36, so every bit lasts the
				// same time.
				int n = ((b >> i) & 1) == 1 ? 4 : 2;
				for (int p = 0; p < n; p++) {
					widths.add(n == 4 ? 9 : 18);
				}
			}
		}
		widths.add(18);
		widths.add(18);
		int total = 0;
		for (int w : widths) {
			total += w;
		}
		short[] out = new short[300 + total + 2000];
		int pos = 300;
		// The level flips after every width, so each width is one half cycle of a square wave.
		short level = 20000;
		for (int w : widths) {
			for (int i = 0; i < w; i++) {
				out[pos++] = level;
			}
			level = (short) -level;
		}
		return out;
	}

	/** The frame-protocol reader's answer: 0x8F, the request's sequence number, code, address 1, length, content, XOR. */
	public static byte[] frameReply(byte sequence, int code, byte[] content) {
		byte[] f = new byte[content.length + 7];
		f[0] = (byte) 0x8F;
		f[1] = sequence;
		f[2] = (byte) code;
		f[3] = 1;
		f[4] = (byte) (content.length >> 8);
		f[5] = (byte) content.length;
		System.arraycopy(content, 0, f, 6, content.length);
		// The last byte starts at 0, so XOR-ing every earlier byte into it leaves the XOR of the
		// whole frame before it.
		for (int i = 0; i < f.length - 1; i++) {
			f[f.length - 1] ^= f[i];
		}
		return f;
	}

	/** The command frame in FrameEncoder tones (16-bit little-endian PCM), as the reader hears it. */
	public static byte[] frameCommand(byte[] pcm) {
		short[] samples = new short[pcm.length / 2];
		for (int i = 0; i < samples.length; i++) {
			// The low byte is masked, and the sign extension of the high byte is cut off by the
			// cast to short. A trailing odd byte is dropped.
			samples[i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
		}
		ByteDecoder decoder = new ByteDecoder();
		decoder.configure(new DecodeParams());
		DecodeBuffer buffer = new DecodeBuffer();
		buffer.setSamples(samples);
		buffer.setLimit(samples.length);
		decoder.process(buffer);
		// At most 7 bytes are kept, which covers the sequence number and the code a test reads; a
		// shorter decode is kept whole.
		byte[] frame = new byte[Math.min(7, buffer.getOutLen())];
		for (int i = 0; i < frame.length; i++) {
			// This reverses the bit order within one byte; for example, 0x01 becomes 0x80.
			frame[i] = (byte) (Integer.reverse(buffer.getOutBits()[i] & 0xff) >>> 24);
		}
		return frame;
	}

	/** A microphone that hears the queued recordings in order, and silence in between. */
	public static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
		private final List<short[]> queue = new ArrayList<short[]>();
		private short[] current;
		private int pos;

		public static Microphone install() {
			final Microphone mic = new Microphone();
			ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
				@Override
				public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
					return mic;
				}
			});
			return mic;
		}

		public synchronized void play(short[] recording) {
			queue.add(recording);
		}

		/** Delivers samples no faster than 44.1 kHz, as a real microphone does. */
		@Override
		public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
			try {
				// The sleep runs outside the lock, so play() is not blocked while a read waits.
				// For example, 4410 samples take 100 ms.
				Thread.sleep(size * 1000L / 44100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return fill(data, offset, size);
		}

		private synchronized int fill(short[] data, int offset, int size) {
			for (int i = 0; i < size; i++) {
				// A finished recording is followed by the next one queued. With nothing queued,
				// zeros are delivered, so a read is always filled to size.
				if (current == null || pos >= current.length) {
					current = queue.isEmpty() ? null : queue.remove(0);
					pos = 0;
				}
				data[offset + i] = current == null ? 0 : current[pos++];
			}
			return size;
		}
	}

	/** The headset output: every block the app writes to an AudioTrack, in order. */
	public static final class Speaker implements ShadowAudioTrack.OnAudioDataWrittenListener {
		public final List<byte[]> writes = new ArrayList<byte[]>();

		public static Speaker install() {
			Speaker speaker = new Speaker();
			ShadowAudioTrack.addAudioDataListener(speaker);
			return speaker;
		}

		@Override
		public synchronized void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
			// Each block is copied so it stays as written even if the writer reuses its array.
			writes.add(data.clone());
		}

		/** How many blocks were written that are not of the given (carrier) length. */
		public synchronized int framesOtherThan(int carrierLength) {
			int n = 0;
			for (byte[] w : writes) {
				n += w.length != carrierLength ? 1 : 0;
			}
			return n;
		}
	}

	/** Plugs a headset with a microphone (a reader) in or out; the broadcast stays sticky. */
	public static void plug(Context context, boolean in) {
		Intent intent = new Intent(Intent.ACTION_HEADSET_PLUG);
		intent.putExtra("state", in ? 1 : 0);
		intent.putExtra("microphone", in ? 1 : 0);
		context.sendStickyBroadcast(intent);
		// Idling the main looper makes the receivers run before plug returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; fails after the timeout. */
	public static void await(long timeoutMillis, Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + timeoutMillis;
		// The condition is checked before the deadline, so a condition that holds at the deadline
		// still passes.
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			// Posted callbacks run only when the looper is idled. The short sleep gives background
			// threads time in between.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
