/*
 * Writes bytes as an audio waveform built from 18-sample patterns: a preamble of 50 alternating
 * pulses, eight symbols per byte, then 10 alternating pulses. Each pattern is chosen to start on
 * the side opposite the previous sample, so the polarity keeps alternating across the frame. Every
 * method returns the next free position, and the caller must supply an array large enough, for
 * example sized with estimateLength.
 */
package com.fenvetix.encode;

public class FrameEncoder extends SignalEncoder {

    /**
     * The mark patterns swing through both polarities within 18 samples, giving two half-length
     * pulses; the plain patterns hold one polarity for all 18.
     */
    private short[] markHigh = new short[]{20000, 32767, 32767, 32767, 32767, 32767, 32767, 32767, 20000, -20000, -32767, -32767, -32767, -32767, -32767, -32767, -32767, -20000};
    private short[] markLow = new short[]{-20000, -32767, -32767, -32767, -32767, -32767, -32767, -32767, -20000, 20000, 32767, 32767, 32767, 32767, 32767, 32767, 32767, 20000};
    private short[] highPattern = new short[]{20000, 32767, 32767, 32767, 32767, 32767, 32767, 32767, 32767, 32767, 32767, 32767, 32767, 32767, 32767, 32767, 32767, 20000};
    private short[] lowPattern = new short[]{-20000, -32767, -32767, -32767, -32767, -32767, -32767, -32767, -32767, -32767, -32767, -32767, -32767, -32767, -32767, -32767, -32767, -20000};

    private final int preambleLen = 50;
    private final int postambleLen = 10;

    // Writes alternating full-length pulses, continuing from the polarity of the last sample.
    private int appendAlternating(short[] samples, int pos, int count) {
        boolean prevPositive = false;
        if (pos > 0 && samples[pos - 1] > 0) {
            prevPositive = true;
        }

        for (int index = 0; index < count; ++index) {
            short[] pattern;
            // When there is no previous sample or it is not positive, even indexes get the high
            // pattern; after a positive sample, even indexes get the low pattern, so the first
            // pulse lands on the opposite side.
            if ((index & 1) == (prevPositive ? 1 : 0)) {
                pattern = this.highPattern;
            } else {
                pattern = this.lowPattern;
            }

            System.arraycopy(pattern, 0, samples, pos, pattern.length);
            pos += pattern.length;
        }

        return pos;
    }

    // A 1 bit is written as two half-length pulses, a 0 bit as one full-length pulse.
    private int appendSymbol(short[] samples, int pos, int bit) {
        if (bit != 0) {
            short[] pattern = this.markHigh;
            // A positive last sample selects markLow so the first half-pulse changes sign; both
            // mark patterns end on the sign opposite to their start.
            if (pos > 0 && samples[pos - 1] > 0) {
                pattern = markLow;
            }

            System.arraycopy(pattern, 0, samples, pos, pattern.length);
            pos += pattern.length;
        } else {
            short[] pattern = this.highPattern;
            if (pos > 0 && samples[pos - 1] > 0) {
                pattern = lowPattern;
            }

            System.arraycopy(pattern, 0, samples, pos, pattern.length);
            pos += pattern.length;
        }

        return pos;
    }

    private int appendByte(short[] samples, int pos, byte value) {
        if (samples != null) {
            for (int bitIndex = 0; bitIndex < 8; ++bitIndex) {
                // Bits go out least significant first; for 0x06 the symbols are 0,1,1,0,0,0,0,0.
                byte bit = (byte) (value >> bitIndex & 1);
                pos = this.appendSymbol(samples, pos, bit);
            }
        }

        return pos;
    }

    private int appendBytes(short[] samples, int pos, byte[] data, int length) {
        if (samples != null) {
            for (int index = 0; index < length; ++index) {
                pos = this.appendByte(samples, pos, data[index]);
            }
        }

        return pos;
    }

    private int encodeFrame(short[] samples, int pos, byte[] data, int length) {
        if (samples != null) {
            pos = this.appendAlternating(samples, pos, preambleLen);
            pos = this.appendBytes(samples, pos, data, length);
            pos = this.appendAlternating(samples, pos, postambleLen);
        }

        return pos;
    }

    private int fillSilence2(short[] samples, int pos, int count) {
        // Writes count zero samples and returns the end position; a count of zero or less writes
        // nothing.
        while (count > 0) {
            samples[pos++] = 0;
            --count;
        }

        return pos;
    }

    @Override
    public int encode(short[] samples, int pos, byte[] data, int length) {
        return this.encodeFrame(samples, pos, data, length);
    }

    @Override
    public int fillSilence(short[] samples, int pos, int count) {
        return this.fillSilence2(samples, pos, count);
    }

    @Override
    public int estimateLength(byte[] data) {
        // Every symbol and every preamble or postamble pulse is 18 samples, so the length is
        // exact: 2 bytes need (50 + 16 + 10) × 18 = 1368 samples, not counting silence.
        return (preambleLen + 8 * data.length + postambleLen) * this.highPattern.length;
    }
}
