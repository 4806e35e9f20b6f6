package com.fenvetix.readers;

import android.content.Context;
import android.media.AudioManager;

import com.fenvetix.android.swiper.SwiperController;
import com.fenvetix.android.swiper.SwiperType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static com.fenvetix.readers.ReaderSignals.jackFrame;
import static com.fenvetix.readers.ReaderSignals.frameReply;
import static com.fenvetix.readers.ReaderSignals.manchester;
import static com.fenvetix.readers.ReaderSignals.pulses;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Recordings of a reader's replies decode to the card data; a damaged one to a decode error. */
@RunWith(RobolectricTestRunner.class)
public class AudioJackReadingTest {
	private static final byte[] KSN = {0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC, (byte) 0xDE, (byte) 0xF0};
	private Context context;
	private SwiperController controller;
	private RecordingListener cashier;
	private ReaderSignals.Microphone mic;
	private ReaderSignals.Speaker speaker;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		mic = ReaderSignals.Microphone.install();
		speaker = ReaderSignals.Speaker.install();
		ReaderSignals.plug(context, true);
		controller = SwiperController.getInstance(context);
		cashier = new RecordingListener();
		controller.setSwiperStateListener(cashier);
		controller.setSwiperKeyboardListener(cashier);
	}

	@After
	public void tearDown() {
		controller.destory();
		ShadowAudioTrack.removeAudioDataListener(speaker);
	}

	/** The reader answers its power-up with the KSN, and acknowledges the start frame once it hears it. */
	private void readerWakesAndAcknowledges() throws Exception {
		// The KSN reply starts with 0x8A; its bytes reappear in the decoded data as
		// "123456789ABCDEF0".
		mic.play(manchester(jackFrame(concat(new byte[]{(byte) 0x8A}, KSN))));
		ReaderSignals.await(10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Blocks of 3840 bytes are counted as carrier. The first block of another length
				// is the start frame, and the reader acknowledges only after it.
				return speaker.framesOtherThan(3840) > 0;
			}
		});
		mic.play(manchester(jackFrame(new byte[]{(byte) 0x8B, 0x00})));
	}

	/**
	 * Builds the card payload field by field; the test asserts the fields in the order the
	 * listener receives them. Each variable field is preceded by one length byte, so a field over
	 * 255 bytes would have its length cut to the low 8 bits. Exactly 4 expiry bytes are written,
	 * so a shorter expiry throws IndexOutOfBoundsException.
	 */
	private static byte[] me30eCard(byte[] random, String pan, String expiry, String holder) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x8B);
		out.write(0x01);
		out.write(KSN, 0, 8);
		out.write(random, 0, 8);
		out.write(0);
		out.write(37);
		out.write(104);
		byte[] enc = {(byte) 0xC0, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77};
		out.write(enc.length);
		out.write(enc, 0, enc.length);
		// GBK is used so the holder "张三" encodes to 4 bytes and decodes back unchanged.
		byte[] p = pan.getBytes(Charset.forName("GBK"));
		out.write(p.length);
		out.write(p, 0, p.length);
		byte[] e = expiry.getBytes(Charset.forName("GBK"));
		out.write(e, 0, 4);
		byte[] h = holder.getBytes(Charset.forName("GBK"));
		out.write(h.length);
		out.write(h, 0, h.length);
		return out.toByteArray();
	}

	private Callable<Boolean> has(final String event) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cashier.has(event);
			}
		};
	}

	@Test
	public void keypadReaderRepliesDecodeToTheSwipedCard() throws Exception {
		controller.initialization(SwiperType.QV30E);
		controller.startSwiper("");
		byte[] random = {1, 2, 3, 4, 5, 6, 7, 8};
		readerWakesAndAcknowledges();
		mic.play(manchester(jackFrame(me30eCard(random, "622202******1234", "2512", "张三"))));
		ReaderSignals.await(15000, has("completed"));

		// The swipe must be reported only after the controller started waiting for it.
		assertTrue(cashier.events.indexOf("waitingForSwipe") < cashier.events.indexOf("swipeDetected"));
		assertEquals(Arrays.<Object>asList("", "123456789ABCDEF0", "C011223344556677", 0, 37, 104,
				"0102030405060708", "622202******1234", "2512", "张三"), cashier.decoded);
	}

	@Test
	public void keypadReaderDeletedAndInitializedAgainReadsTheCard() throws Exception {
		controller.initialization(SwiperType.QV30E);
		controller.deleteSwiper();
		controller.initialization(SwiperType.QV30E);
		controller.startSwiper("");
		readerWakesAndAcknowledges();
		mic.play(manchester(jackFrame(me30eCard(new byte[8], "622202******1234", "2512", ""))));
		ReaderSignals.await(15000, has("completed"));
	}

	@Test
	public void damagedCardReplyReportsCrcError() throws Exception {
		controller.initialization(SwiperType.QV30E);
		controller.startSwiper("");
		byte[] card = jackFrame(me30eCard(new byte[8], "622202******1234", "2512", ""));
		// This flips one bit of the CRC byte only, leaving the 0xA5 and 0x5A markers intact, so
		// the failure is reported as a CRC error.
		card[card.length - 2] ^= 0x01;
		readerWakesAndAcknowledges();
		mic.play(manchester(card));
		ReaderSignals.await(15000, has("decodeError:DECODE_CRC_ERROR"));
		assertTrue(!cashier.has("completed"));
	}

	/**
	 * The stripe reader's KSN reply (type 58) and card reply (type 93) travel in CRC-8 frames; the
	 * reader code's empty format strings leave the text fields empty, the numbers come through.
	 */
	@Test
	public void stripeReaderRepliesDecodeThroughCrc8Frames() throws Exception {
		controller.initialization(SwiperType.Q2_03);
		controller.startSwiper();
		mic.play(manchester(jackFrame(concat(new byte[]{58, 0x01}, KSN))));
		ReaderSignals.await(10000, has("waitingForSwipe"));
		byte[] card = new byte[49];
		card[0] = 93;
		card[18] = 16;
		card[19] = 16;
		card[30] = 6;
		card[31] = 37;
		card[32] = 0;
		mic.play(manchester(jackFrame(card)));
		ReaderSignals.await(10000, has("completed"));
		// Payload bytes 30 to 32 (6, 37, 0) are expected as entries 3 to 5 of the decoded data.
		assertEquals(Arrays.<Object>asList(6, 37, 0), cashier.decoded.subList(3, 6));
		assertTrue(cashier.events.indexOf("swipeDetected") < cashier.events.indexOf("completed"));
	}

	/** The stripe reader's command track cannot play: the error is reported and the music volume given back. */
	@Test
	public void stripeReaderTrackThatCannotPlayGivesTheVolumeBack() throws Exception {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// A volume other than the controller's own is set first, so the assertion shows the volume
		// was put back after the failure.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		ShadowAudioTrack.enableIllegalStateOnPlay(true);
		try {
			controller.initialization(SwiperType.Q2_03);
			controller.startSwiper();
			ReaderSignals.await(10000, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					synchronized (cashier) {
						return cashier.events.toString().contains("error:");
					}
				}
			});
		} finally {
			// The failing-play switch is cleared in finally so that a timeout here cannot make
			// later tests' tracks fail.
			ShadowAudioTrack.enableIllegalStateOnPlay(false);
		}
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/**
	 * Returns the index-th command the app wrote to the speaker. No block has length -1, so every
	 * written block counts.
	 */
	private byte[] heardCommand(final int index) throws Exception {
		ReaderSignals.await(8000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return speaker.framesOtherThan(-1) > index;
			}
		});
		return ReaderSignals.frameCommand(speaker.writes.get(index));
	}

	/** The frame-protocol reader's pulse-coded answers, cut into bytes by PulseDecoder2, carry the card data. */
	@Test
	public void frameReaderRepliesDecodeThroughThePulseDecoder() throws Exception {
		controller.initialization(SwiperType.Q2_06);
		controller.startSwiper();
		byte[] id = heardCommand(0);
		// Byte 1 of a command is its sequence number and byte 2 its code; each reply copies the
		// sequence number of the command it answers.
		assertEquals(0x21, id[2]);
		mic.play(pulses(frameReply(id[1], 0x21, KSN)));
		byte[] card = heardCommand(1);
		assertEquals(0x22, card[2]);
		mic.play(pulses(frameReply(card[1], 0x22, new byte[]{0})));
		ReaderSignals.await(8000, has("waitingForSwipe"));
		// Worked example of the decoding: bytes 0x11 0x22 come back as "1122", 16, 37 and 0 as
		// numbers, 0x55 as "55", and '6','2','*','1' as "62*1".
		byte[] data = {0x00, 2, 0x11, 0x22, 0, 0, 16, 0, 37, 0, 0, 4, '6', '2', '*', '1', 1, 0x55, 0, '4', '9', '1', '2', 0};
		mic.play(pulses(frameReply(card[1], 0x23, data)));
		ReaderSignals.await(8000, has("completed"));
		assertEquals(Arrays.<Object>asList("", "123456789ABCDEF0", "1122", 16, 37, 0, "55", "62*1", "4912", ""),
				cashier.decoded);
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] out = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}
}
