package com.newland.mobjack_me30e.inner;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.fenvetix.swiper.CardSwiper;

import java.nio.charset.Charset;

/**
 * The reader session: reads the reply frames the decoder finds, keeps what they carry and posts
 * the listener notifications. Replies are a type byte and a status byte, then data:
 * <ul>
 * <li>0x8A KSN(8): the reader is powered and ready;</li>
 * <li>0x8B (start) 0 waiting for a swipe, 1 card data, 2 swipe failed, 3 cancelled, 4 timed out;
 * card data is KSN(8), random(8), the three track lengths, then the encrypted tracks and the
 * masked PAN each after a length byte, the expiry (YYMM) and the holder name after a length
 * byte;</li>
 * <li>0x8C (PIN) 0 waiting for the PIN, 1 PIN length, random(8), PIN block(8), 3 cancelled,
 * 4 timed out;</li>
 * <li>0x8D the screen was reset.</li>
 * </ul>
 * A command that gets no reply in time is sent again, up to the allowed tries, then reported as
 * a timeout. Until the reader answers, it is asked for its KSN again at every wait interval.
 */
final class ResponseWaiter {
	private static final Charset GBK = Charset.forName("GBK");

	private final CSwiperDevice device;
	private final Context context;
	/**
	 * Every listener notification is posted to the main thread, whichever thread decoded the
	 * reply.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The volatile fields are shared between the clock thread, the decode thread and the caller.
	 */
	volatile String response = "";
	volatile int elapsed;
	volatile boolean ready;
	volatile int counter;
	volatile boolean responding;
	volatile int index;
	volatile boolean expectAck;
	byte[] swipeData;
	CardData cardData;
	CardSwiper.DecodeError decodeError;
	PinData pinData;
	ErrorCode error;

	private volatile long interval;
	private volatile long sentAt;
	private volatile long wakeInterval;
	private volatile long wakeAt;
	private Thread clock;

	ResponseWaiter(CSwiperDevice device, Context context) {
		this.device = device;
		this.context = context;
	}

	boolean isDebugEnabled() {
		return false;
	}

	String getLogDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
				+ context.getPackageName() + "/files";
	}

	/** A reply to the command just sent is awaited for intervalMillis, and it may be sent tries times. */
	void waitFor(int tries, int intervalMillis) {
		// counter is the total number of sends. With index at 0, tries of 3 allows two resends
		// after the first send before clearTask is posted.
		counter = tries;
		interval = intervalMillis;
		sentAt = System.currentTimeMillis();
	}

	/** Clears what an earlier run left. */
	void reset() {
		cardData = null;
		pinData = null;
		swipeData = null;
		decodeError = null;
	}

	/** The reader is being powered; it is asked for its KSN every wakeMillis until it answers. */
	void startWaiting(long wakeMillis) {
		wakeInterval = wakeMillis;
		wakeAt = System.currentTimeMillis() + wakeMillis;
		// onWaitingForDevice is posted before the first KSN request goes out.
		handler.post(device.waitTask);
		startClock();
	}

	/** A reader that needs no power-up is ready at once. */
	void arm() {
		ready = true;
		startClock();
	}

	void report(ErrorCode code) {
		setError(code);
	}

	void setError(ErrorCode code) {
		error = code;
		device.stopCSwiper();
		handler.post(device.releaseTask);
	}

	private synchronized void startClock() {
		// elapsed restarts on every call, even when a clock thread is already running.
		elapsed = 0;
		if (clock != null && clock.isAlive()) {
			return;
		}
		clock = new Thread(new Runnable() {
			@Override
			public void run() {
				// Ticks about every 100 ms until readerStatus is 0 or the thread is interrupted.
				while (device.readerStatus != 0) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
					tick(System.currentTimeMillis());
				}
			}
		}, "me30e-clock");
		clock.start();
	}

	private void tick(long now) {
		elapsed++;
		// The KSN request, a bare 0x8A, is repeated only until the reader has answered once.
		if (!ready && wakeInterval > 0 && now >= wakeAt && device.sender != null) {
			device.sender.send(new byte[]{(byte) 0x8A});
			wakeAt = now + wakeInterval;
		}
		if (responding && now - sentAt >= interval) {
			if (expectAck && index + 1 < counter) {
				int tries = index + 1;
				device.resendLast();
				index = tries;
			} else {
				responding = false;
				handler.post(device.clearTask);
			}
		}
	}

	void onDecodingStart() {
		// Decoding starts only from STATE_RECORDING.
		if (device.state == CardSwiper.CSwiperState.STATE_RECORDING) {
			device.state = CardSwiper.CSwiperState.STATE_DECODING;
			handler.post(device.pollTask);
		}
	}

	void onDecodeError(CardSwiper.DecodeError error) {
		// A decode error in any other state is dropped, including one raised by a malformed reply.
		if (device.state == CardSwiper.CSwiperState.STATE_DECODING) {
			decodeError = error;
			device.state = CardSwiper.CSwiperState.STATE_IDLE;
			handler.post(device.finishTask);
		}
	}

	void onDecoded(DecodeResult result) {
		if (result.getStatus() != 0) {
			// A status of -2 means a CRC error, and any other non-zero status is treated as a
			// communication error.
			onDecodeError(result.getStatus() == -2 ? CardSwiper.DecodeError.DECODE_CRC_ERROR
					: CardSwiper.DecodeError.DECODE_COMM_ERROR);
			return;
		}
		for (int i = 0; i < result.getDataCount(); i++) {
			byte[] frame = result.getData(i);
			// The frame holds the start byte, a big-endian 16-bit length and then the payload. For
			// example, bytes 0x00 0x0A give a 10-byte payload.
			int length = ((frame[1] & 0xff) << 8) | (frame[2] & 0xff);
			byte[] payload = new byte[length];
			System.arraycopy(frame, 3, payload, 0, length);
			try {
				onReply(payload);
			} catch (RuntimeException e) {
				onDecodeError(CardSwiper.DecodeError.DECODE_COMM_ERROR);
			}
		}
	}

	private void onReply(byte[] p) {
		if (p.length == 0) {
			return;
		}
		int type = p[0] & 0xff;
		// The status byte is signed, so values above 127 come out negative and match none of 0 to
		// 4.
		int status = p.length > 1 ? p[1] : 0;
		if (type == 0x8A) {
			// For 0x8A the KSN is bytes 1 to 8, with no status byte before it. This reply also
			// leaves responding unchanged.
			response = hex(p, 1, 8);
			device.defaultKsn = response;
			ready = true;
			device.readerStatus = 1;
			device.cancelTimeout();
			// singleShot takes precedence over startMode, and startMode 2 starts PIN entry.
			if (device.singleShot) {
				device.stopCSwiper();
			} else if (device.startMode == 2) {
				device.sendPinRequest();
			} else if (device.startMode == 1) {
				device.startCSwiper(device.pendingInput);
			} else {
				device.startCSwiper();
			}
			return;
		}
		// Every other reply ends the wait, so the clock stops resending.
		responding = false;
		if (type == 0x8D) {
			handler.post(device.notifyTask);
		} else if (status == 3) {
			device.state = CardSwiper.CSwiperState.STATE_IDLE;
			handler.post(device.startTask);
		} else if (status == 4) {
			device.state = CardSwiper.CSwiperState.STATE_IDLE;
			handler.post(device.clearTask);
		} else if (type == 0x8C && status == 0) {
			handler.post(device.pinTask);
		} else if (type == 0x8C && status == 1) {
			PinData pin = new PinData();
			// The PIN reply holds the length at byte 2, the random at bytes 3 to 10 and the block
			// at bytes 11 to 18. A shorter reply throws here.
			pin.setPinLength(p[2] & 0xff);
			pin.setPinKey(hex(p, 3, 8));
			byte[] block = new byte[8];
			System.arraycopy(p, 11, block, 0, 8);
			pin.setPinBlock(block);
			pinData = pin;
			handler.post(device.connectTask);
		} else if (type == 0x8B && status == 0) {
			device.state = CardSwiper.CSwiperState.STATE_RECORDING;
			handler.post(device.resetTask);
		} else if (type == 0x8B && status == 1) {
			cardData = parseCard(p);
			swipeData = p;
			device.state = CardSwiper.CSwiperState.STATE_IDLE;
			handler.post(device.swipeTask);
			// Posted after swipeTask, so the swipe is reported first.
			handler.post(device.retryTask);
		} else if (type == 0x8B && status == 2) {
			decodeError = CardSwiper.DecodeError.DECODE_SWIPE_FAIL;
			device.state = CardSwiper.CSwiperState.STATE_IDLE;
			handler.post(device.finishTask);
		}
	}

	private static CardData parseCard(byte[] p) {
		// The fixed part holds the type and status at bytes 0 and 1, the KSN at 2 to 9, the random
		// at 10 to 17 and the track lengths at 18 to 20. For example, an encrypted-track length of
		// 24 puts the tracks at 22 to 45 and the PAN length at 46.
		int pos = 21;
		int encLength = p[pos++] & 0xff;
		String enc = hex(p, pos, encLength);
		pos += encLength;
		int panLength = p[pos++] & 0xff;
		String pan = new String(p, pos, panLength, GBK);
		pos += panLength;
		String expiry = new String(p, pos, 4, GBK);
		pos += 4;
		// The holder name is a length byte followed by that many bytes.
		String holder = new String(p, pos + 1, p[pos] & 0xff, GBK);
		return new CardData(hex(p, 2, 8), enc, p[18] & 0xff, p[19] & 0xff, p[20] & 0xff, hex(p, 10, 8), pan, expiry, holder);
	}

	private static String hex(byte[] data, int from, int count) {
		if (from + count > data.length) {
			// This exception reaches onDecoded's catch and becomes a communication error.
			throw new IllegalArgumentException("short reply");
		}
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < from + count; i++) {
			// Each byte becomes two uppercase hex digits, and a negative byte is printed unsigned,
			// so 0xFF gives "FF".
			sb.append(String.format("%02X", data[i]));
		}
		return sb.toString();
	}
}
