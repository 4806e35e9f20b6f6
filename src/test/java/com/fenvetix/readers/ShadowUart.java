package com.fenvetix.readers;

import com.fenvetix.cswiper.protocol.ProtocolCodec;
import com.lorriren.jnilib.Uart;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the native uart_jni library (the serial port) with a UART card reader on it: it
 * answers request frames, and after a swipe pushes a notification numbered with the sequence
 * number that follows the last request.
 */
@Implements(Uart.class)
public class ShadowUart {
	/**
	 * Records the baud rate passed to the last open, for assertions.
	 */
	static volatile int baudRate;
	/**
	 * A nonzero value refuses op 0x04 and is sent back as the refusal code. Zero accepts.
	 */
	static volatile byte refuseStart;
	/**
	 * The payload answered to op 0x06. It stays null until a test sets it.
	 */
	static volatile byte[] report;
	static final BlockingQueue<byte[]> pushed = new LinkedBlockingQueue<byte[]>();
	private static final ProtocolCodec READER = new ProtocolCodec();
	/**
	 * Written on the reader's thread in uartWriteAndRead and read by swipe on the test thread.
	 */
	private static volatile byte lastSequence;

	@Implementation
	protected static void __staticInitializer__() {
		// Replaces the static initializer with a one-permit semaphore, so the port lock starts
		// free in every test JVM.
		ReflectionHelpers.setStaticField(Uart.class, "uartLock", new Semaphore(1));
	}

	/** The holder swipes a card: the reader reports it done. */
	static void swipe() {
		// Byte arithmetic wraps around: after sequence 0x7F the notification carries (byte) 0x80,
		// which is -128.
		pushed.add(READER.buildReply((byte) (lastSequence + 1), (byte) 0x05, ProtocolCodec.ACCEPTED, (byte) 0, new byte[]{1, 0}));
	}

	private static Uart.ReadData data(byte[] bytes) {
		Uart.ReadData data = new Uart().new ReadData();
		data.caReadBuf = bytes;
		data.lReadLen = bytes.length;
		return data;
	}

	@Implementation
	protected static Uart.ReadData uartWriteAndRead(byte[] frame, int minLength, int maxLength, int timeout) {
		// Byte 1 of a request frame is its sequence and byte 2 its op, so frames must be at least
		// 3 bytes long.
		byte sequence = frame[1];
		byte op = frame[2];
		lastSequence = sequence;
		if (op == 0x04 && refuseStart != 0) {
			return data(READER.buildReply(sequence, op, ProtocolCodec.REFUSED, refuseStart, null));
		}
		// Op 0x02 gets eight fixed bytes, op 0x06 gets the test's report, and any other op gets no
		// payload.
		byte[] answer = op == 0x02 ? new byte[]{0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC, (byte) 0xDE, (byte) 0xF0}
				: op == 0x06 ? report : null;
		return data(READER.buildReply(sequence, op, ProtocolCodec.ACCEPTED, (byte) 0, answer));
	}

	@Implementation
	protected static Uart.ReadData uartReadFromUart(int minLength, int maxLength, int timeout) throws InterruptedException {
		// Waits at most 100 ms, so a reading loop gets null periodically instead of blocking
		// forever.
		byte[] frame = pushed.poll(100, TimeUnit.MILLISECONDS);
		return frame == null ? null : data(frame);
	}

	@Implementation
	protected static int uartWriteToUart(byte[] data) {
		return data.length;
	}

	@Implementation
	protected static Uart.ReadData read(int minLength, int maxLength, int timeout) {
		// Plain reads always see no data.
		return data(new byte[0]);
	}

	@Implementation
	protected static int open(int port, int baud, int parity, int bits) {
		baudRate = baud;
		return 0;
	}

	@Implementation
	protected static int close() {
		return 0;
	}

	@Implementation
	protected static int PowerOn() {
		return 0;
	}

	@Implementation
	protected static int PowerOff() {
		return 0;
	}
}
