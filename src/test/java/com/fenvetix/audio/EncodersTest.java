/*
 * Robolectric tests for the reader protocol. Some build command frames and parse the reader's
 * replies, checking the fields, the check byte and the frame matching. Others render a frame or
 * signal as tones and read it back through the decoders. Each decoder test fills a DecodeBuffer
 * with synthetic square-wave samples of ±20000 and runs one process call on it. The last test
 * reads the command encoder's byte signal bit by bit at computed boundaries and checks the payload
 * and its CRC.
 */
package com.fenvetix.audio;

import com.fenvetix.decode.AbstractDecoder;
import com.fenvetix.decode.ByteDecoder;
import com.fenvetix.decode.CarrierDecoder;
import com.fenvetix.decode.DecodeBuffer;
import com.fenvetix.decode.ToneDecoder;
import com.fenvetix.decoder.config.DecodeParams;
import com.fenvetix.encode.FrameEncoder;
import com.fenvetix.encode.SignalEncoder;
import com.fenvetix.frame.FrameCodec;
import com.fenvetix.frame.FrameProtocol;
import com.fenvetix.readers.ReaderSignals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Command frames and the tones that carry them read back to the same bytes. */
@RunWith(RobolectricTestRunner.class)
public class EncodersTest {

	@Test
	public void frameCodecBuildsCommandsAndReadsTheReadersAnswer() {
		FrameCodec codec = new FrameCodec((byte) 1);
		byte[] card = codec.encode(FrameProtocol.Command.CMD_TO_CARD);
		assertEquals((byte) 0x8D, card[0]);
		assertEquals(0x22, card[2]);
		// All bytes of the frame XOR to zero, which holds exactly when the last byte is the XOR of
		// all the bytes before it.
		byte x = 0;
		for (byte b : card) {
			x ^= b;
		}
		assertEquals(0, x);

		// The assertions below show which fields parse takes from this content, so the reply is
		// checked field by field.
		byte[] content = {0x00, 2, 0x11, 0x22, 4, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF, 0x01, 0, 16, 0, 37, 0, 0,
				4, '6', '2', '*', '1', 0, 0, '4', '9', '1', '2', 0};
		// The reply echoes card[1] from the command just encoded, so parse accepts it as the
		// answer to that command.
		assertEquals(FrameProtocol.Command.CMD_FROM_DATA, codec.parse(ReaderSignals.frameReply(card[1], 0x23, content)));
		assertEquals("1122", codec.getTlv80());
		assertEquals("ABCDEF01", codec.getId());
		assertEquals(37, codec.getSecondValue());
		assertEquals("62*1", codec.getTlv9F());
		assertEquals("4912", codec.getFixedField());

		byte[] damaged = ReaderSignals.frameReply(card[1], 0x23, content);
		// Flipping one bit inside the data breaks the check, so parse gives CMD_MAX and records
		// ERROR_CHECK.
		damaged[8] ^= 0x40;
		assertEquals(FrameProtocol.Command.CMD_MAX, codec.parse(damaged));
		assertEquals(FrameProtocol.ErrorCode.ERROR_CHECK, codec.getResult());
		// A reply whose card[1] value is five behind the last command's is rejected as
		// ERROR_FRAME.
		codec.parse(ReaderSignals.frameReply((byte) (card[1] - 5), 0x21, new byte[]{1}));
		assertEquals(FrameProtocol.ErrorCode.ERROR_FRAME, codec.getResult());
	}

	@Test
	public void frameCodecTakesRepliesAcrossTheSequenceWrapAndEmptyDataFrames() {
		FrameCodec codec = new FrameCodec((byte) 1);
		byte[] card = codec.encode(FrameProtocol.Command.CMD_TO_CARD);
		// Encodes until card[1] reaches 0x7F, so the next assertions run right at the point where
		// that byte wraps.
		while (card[1] != 0x7F) {
			card = codec.encode(FrameProtocol.Command.CMD_TO_CARD);
		}
		assertEquals(FrameProtocol.Command.CMD_FROM_DATA, codec.parse(ReaderSignals.frameReply(card[1], 0x23, new byte[]{1})));
		// A reply with empty data does not count as a data frame and gives CMD_MAX.
		assertEquals(FrameProtocol.Command.CMD_MAX, codec.parse(ReaderSignals.frameReply(card[1], 0x23, new byte[0])));
	}

	@Test
	public void frameEncoderTonesCarryTheFrameLeastSignificantBitFirst() {
		byte[] frame = new FrameCodec((byte) 1).encode(FrameProtocol.Command.CMD_TO_ID);
		SignalEncoder encoder = new FrameEncoder();
		// 1000 spare samples leave room for the 500 samples of leading silence plus a tail of
		// silence for the decoder.
		short[] samples = new short[encoder.estimateLength(frame) + 1000];
		int pos = encoder.fillSilence(samples, 0, 500);
		// encode returns the position after the frame: the 500 silent samples plus the estimated
		// length.
		assertEquals(500 + encoder.estimateLength(frame), encoder.encode(samples, pos, frame, frame.length));

		ByteDecoder decoder = new ByteDecoder();
		decoder.configure(new DecodeParams());
		DecodeBuffer buffer = new DecodeBuffer();
		buffer.setSamples(samples);
		buffer.setLimit(samples.length);
		decoder.process(buffer);
		byte[] read = Arrays.copyOf(buffer.getOutBits(), frame.length);
		for (int i = 0; i < read.length; i++) {
			// The decoder yields each byte with its bits reversed, because the tones carry the
			// least significant bit first. Reversing the low 8 bits undoes this: 0x01 becomes
			// 0x80000000 and then, after >>> 24, 0x80.
			read[i] = (byte) (Integer.reverse(read[i] & 0xff) >>> 24);
		}
		assertArrayEquals(frame, read);
	}

	@Test
	public void byteDecoderReportsAToneWithoutDataAsAnError() {
		short[] samples = new short[60 * 18 + 1000];
		for (int i = 0; i < 60 * 18; i++) {
			// Sixty half-waves of 18 samples each alternate in sign, with 1000 silent samples
			// after them: tone without data.
			samples[i] = (short) ((i / 18) % 2 == 0 ? 20000 : -20000);
		}
		ByteDecoder decoder = new ByteDecoder();
		decoder.configure(new DecodeParams());
		DecodeBuffer buffer = new DecodeBuffer();
		buffer.setSamples(samples);
		buffer.setLimit(samples.length);
		assertEquals(AbstractDecoder.DecodeState.DECODE_ERROR, decoder.process(buffer));
		assertEquals(0, buffer.getOutLen());
	}

	@Test
	public void toneDecoderReadsDigitsFromShortAndLongHalfWaves() {
		// 50 lead bits, the sync mark 10000, then the digits 1 (00001) and 2 (00010), each with a gap bit
		String bits = "00000000000000000000000000000000000000000000000000" + "100000" + "000010" + "000100";
		short[] samples = new short[100 + bits.length() * 18 + 9 + 100];
		int pos = 100;
		for (int i = 0; i <= bits.length(); i++) {
			// A '0' bit is an 18-sample half-wave and a '1' is a 9-sample one. The loop runs one
			// step past the string, so a final 9-sample half-wave closes the last bit, which the
			// array's extra 9 samples allow for.
			int length = i < bits.length() && bits.charAt(i) == '0' ? 18 : 9;
			for (int j = 0; j < length; j++) {
				samples[pos++] = (short) (i % 2 == 0 ? 20000 : -20000);
			}
		}
		ToneDecoder decoder = new ToneDecoder();
		decoder.configure(new DecodeParams());
		DecodeBuffer buffer = new DecodeBuffer();
		buffer.setSamples(samples);
		buffer.setLimit(samples.length);
		assertEquals(AbstractDecoder.DecodeState.DECODE_COMPLETE, decoder.process(buffer));
		assertEquals(1, buffer.getOutLen());
		// The digits 1 and 2 come back packed in one byte, 0x21: 2 << 4 | 1.
		assertEquals(0x21, buffer.getOutBits()[0]);
	}

	@Test
	public void carrierDecoderStopsWhenALongCarrierFillsItsBits() {
		int halves = 110000;
		short[] samples = new short[18 + halves * 9 + 1000];
		for (int i = 0; i < 18 + halves * 9; i++) {
			// 18 high samples first, then 110000 half-waves of 9 samples, starting low, long
			// enough to fill the decoder's whole bit array.
			samples[i] = (short) (i < 18 || ((i - 18) / 9) % 2 == 1 ? 20000 : -20000);
		}
		CarrierDecoder decoder = new CarrierDecoder();
		decoder.configure(new DecodeParams());
		DecodeBuffer buffer = new DecodeBuffer();
		buffer.setSamples(samples);
		buffer.setLimit(samples.length);
		assertEquals(AbstractDecoder.DecodeState.DECODE_COMPLETE, decoder.process(buffer));
		assertEquals(buffer.getBits().length, buffer.getBitCount());
	}

	@Test
	public void commandEncoderFramesPayloadWithItsCrc() {
		byte[] signal = CommandEncoder.encodeCommand(CommandEncoder.Command.GET_KSN_BY_COMMAND, true, false);
		int pos = 8820;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int value = 0;
		for (int bit = 0; pos * 2 + 1 < signal.length; bit++) {
			// Next bit boundary from pos. For pos 8820: 8820 * 4000 / 44100 = 800, ceil 800, plus
			// 1 is 801, and 801 * 44100 / 4000 = 8831.025, which truncates to 8831.
			int end = (int) (((int) Math.ceil(pos * 4000.0 / 44100.0) + 1) * 44100 / 4000.0);
			// Samples a quarter of the way into the bit: 8820 + 11 / 4 = 8822. The byte at index
			// 8822 * 2 is read, and -5 counts as a 1.
			int firstHalf = pos + (end - pos) / 4;
			value = (value << 1) | (signal[firstHalf * 2] == -5 ? 1 : 0);
			// Bits are shifted in most significant first, and every eighth bit completes one byte.
			if (bit % 8 == 7) {
				bytes.write(value);
				value = 0;
			}
			pos = end;
		}
		byte[] read = bytes.toByteArray();
		assertEquals(0, read[79]);
		assertEquals(1, read[80]);
		char[] payload = {2, 2, 1, 0};
		assertArrayEquals(new byte[]{2, 2, 1, 0}, Arrays.copyOfRange(read, 81, 85));
		// The CRC byte after the four payload bytes must equal the checksum over that same
		// payload.
		assertEquals(WaveDecoder.ChecksumTable.checksum(payload, 4), read[85] & 0xff);
	}
}
