package com.fenvetix.decoder.config;

/**
 * Settings of the audio capture and of the sample decoders, for the frame-protocol reader: 44.1
 * kHz capture; 9-sample short pulses, twice as long for a 0; a quiet band of +/-3000 around the
 * signal's centre. The tone decoders count samples per bit as sampleFrequency / sampleRate.
 */
public class DecodeParams {
	/** Capture rate in Hz, also the bit rate the tone decoders divide by. */
	public int getSampleRate() {
		return 44100;
	}

	/** Capture buffer size as a multiple of the smallest one. */
	public int getBufferMultiplier() {
		return 4;
	}

	/** Samples per second the tone decoders see, so one short pulse is 9 samples. */
	public int getSampleFrequency() {
		return 44100 * 9;
	}

	public int getOffsetNumerator() {
		return 1;
	}

	public int getOffsetDenominator() {
		return 2;
	}

	/** Half width of the quiet band of the tone decoders. */
	public int getTolerance() {
		return 3000;
	}

	public int getHysteresis() {
		return 1000;
	}

	public int getMinCycle() {
		return 3;
	}

	public int getMaxCycle() {
		return 30;
	}

	public int getMinBits() {
		return 16;
	}

	public int getMaxInvalidCycles() {
		return 40;
	}

	/** The carrier decoder's shortest pulse is sampleFrequency / sampleLimit samples. */
	public int getSampleLimit() {
		return 44100 * 3;
	}

	/** Half width of the quiet band of the pulse decoders. */
	public int getHalfWindow() {
		return 3000;
	}

	/** A frame needs more raw bits than this. */
	public int getMaxBits() {
		return 100;
	}

	/** The pulse decoders split short from long pulses at width * refSpan / refMin * (refAvg / refMax + 1). */
	public int getRefAvg() {
		return 1;
	}

	public int getRefMax() {
		return 2;
	}

	public int getRefMin() {
		return 1;
	}

	public int getRefSpan() {
		return 1;
	}

	/** Quiet samples that end a frame before the pulse width is known. */
	public int getMinRun() {
		return 40;
	}

	public int getMinPulse() {
		return 4;
	}

	public int getMaxPulse() {
		return 30;
	}
}
