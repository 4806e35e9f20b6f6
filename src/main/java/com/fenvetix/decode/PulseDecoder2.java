/*
 * Recovers bytes from audio samples through a state machine that process drives. findStart waits
 * for a sample outside the quiet window, and detectPulses measures training pulses to set the
 * pulse width, centre level and threshold. decodeBits turns each pulse into a raw bit, and
 * packBits packs those bits into bytes. Pulses are found as swings from one side of the lowBound
 * to highBound window to the other, and they are measured peak to peak. All progress lives in
 * fields and in the buffer's pos, so process can be called again with more samples and resumes the
 * same sub-state.
 */
package com.fenvetix.decode;

import com.fenvetix.decoder.config.DecodeParams;

public class PulseDecoder2 extends AbstractDecoder {

    protected int refMax;
    protected int refMin;
    protected int refSpan;
    protected int pulseWidth;
    protected int pulseSpacing;
    protected int threshold;

    protected int polarity;
    protected int center;
    protected int halfWindow;
    protected int lowBound;
    protected int highBound;
    protected int maxBits;
    protected int runCount;
    protected int minRun;
    protected int minPulse;
    protected int maxPulse;
    protected int refAvg;

    protected final int warmupCount = 50;
    /**
     * The first trainCount valid pulses are skipped, and the next trainCount are averaged.
     */
    protected final int trainCount = 50;
    protected final int bitsPerByte = 8;

    protected final int stateIdle = 0;
    protected final int stateDetect = 1;
    protected final int stateDecode = 2;
    protected final int stateFinish = 3;
    protected final int stateWait = 4;
    protected final int stateError = 5;
    protected final int stateComplete = 6;

    protected int subState = stateIdle;
    protected final byte padByte = 0;
    protected final byte flagByte = 1;
    protected final int pendingCount = 0;
    /**
     * sampleCount counts samples since the previous pulse's peak, and pulseLen holds its value at
     * the current extreme.
     */
    protected short sampleCount = 0;
    protected short peakValue = 0;

    protected int pulseLen = 0;
    protected int pulseLenSum = 0;
    protected int pulseCount = 0;
    protected boolean firstPulse = true;
    protected long sumPeakSums = 0;
    protected long sumAtPeak = 0;
    protected long sumSamples = 0;
    protected long totalPulses = 0;

    protected void setHalfWindow(short halfWindow) {
        this.center = 0;
        this.halfWindow = halfWindow;
    }

    protected void resetRun() {
        this.runCount = 0;
    }

    protected void resetStats() {
        this.peakValue = 0;
        this.pulseLen = 0;
        this.pulseLenSum = 0;
        this.pulseCount = 0;
        this.firstPulse = true;
        this.sumPeakSums = 0;
        this.sumAtPeak = 0;
    }

    public void loadParams(DecodeParams params) {
        // The window starts centred on zero; detectPulses later moves it to the measured average
        // level.
        this.setHalfWindow((short) params.getHalfWindow());
        this.lowBound = this.center - this.halfWindow;
        this.highBound = this.center + this.halfWindow;
        this.maxBits = params.getMaxBits();
        this.refAvg = params.getRefAvg();
        this.refMax = params.getRefMax();
        this.refMin = params.getRefMin();
        this.refSpan = params.getRefSpan();
        // Training overwrites minRun, center and both bounds, and later frames keep those values
        // until loadParams runs again.
        this.minRun = params.getMinRun();
        this.minPulse = params.getMinPulse();
        this.maxPulse = params.getMaxPulse();
        this.subState = stateIdle;
    }

    // Skips samples inside the idle window; returns 1 once an edge is found, 0 if the input ran out.
    public int findStart(DecodeBuffer buffer) {
        short[] samples = buffer.getSamples();
        int pos = buffer.getPos();
        boolean edgeFound = false;

        while (pos < buffer.getLimit()) {
            short sample = samples[pos];
            // In-window samples are skipped, and pos stops on the first sample outside the window,
            // so detectPulses reads that sample again as its first.
            if (sample >= this.lowBound && sample <= this.highBound) {
                ++pos;
            } else {
                // pendingCount is zero, so each new start discards earlier raw bits.
                buffer.setBitCount(pendingCount);
                buffer.setOutPos(pendingCount);
                // polarity is 1 during a positive excursion and -1 during a negative one; an edge
                // is a crossing to the far side of the window.
                if (sample > this.highBound) {
                    this.polarity = stateDetect;
                } else {
                    this.polarity = -1;
                }

                this.resetRun();
                this.resetStats();
                this.sumSamples = 0;
                sampleCount = 0;
                edgeFound = true;
                break;
            }
        }

        buffer.setPos(pos);
        return edgeFound ? stateDetect : stateIdle;
    }

    // Measures the training pulses to derive the pulse width, center level and bit threshold.
    public int detectPulses(DecodeBuffer buffer) {
        short[] samples = buffer.getSamples();
        int pos = buffer.getPos();
        int result = stateDetect;

        // Each out-of-window sample either extends the current excursion, updating its extreme, or
        // crosses to the other side, which is an edge that ends one pulse.
        while (pos < buffer.getLimit() && 1 == result) {
            short sample = samples[pos];
            short edge = 0;
            boolean inWindow = true & (sample >= this.lowBound) & (sample <= this.highBound);
            ++sampleCount;
            sumSamples += sample;
            if (!inWindow) {
                this.resetRun();
                if (this.polarity > 0) {
                    if (sample >= this.lowBound) {
                        if (this.peakValue < sample) {
                            this.pulseLen = sampleCount;
                            sumAtPeak = sumSamples;
                            this.peakValue = sample;
                        }
                    } else {
                        this.polarity = -1;
                        edge = 1;
                    }
                } else if (sample <= this.highBound) {
                    if (this.peakValue > sample) {
                        this.pulseLen = sampleCount;
                        sumAtPeak = sumSamples;
                        this.peakValue = sample;
                    }
                } else {
                    this.polarity = stateDetect;
                    edge = 1;
                }
            } else {
                ++this.runCount;
                // A run of minRun in-window samples means the signal stopped, so training gives up
                // and returns to idle.
                if (this.runCount >= this.minRun) {
                    result = stateIdle;
                }
            }

            if (edge != 0) {
                // The first edge is skipped because findStart began counting partway into a pulse;
                // after that, any pulse outside minPulse to maxPulse aborts training.
                if (this.firstPulse) {
                    this.firstPulse = false;
                } else if (this.pulseLen >= this.minPulse && this.pulseLen <= this.maxPulse) {
                    ++this.pulseCount;
                    // Pulses 1 to 50 are skipped, pulses 51 to 100 are summed, and at 100 the
                    // averages are taken over those 50.
                    if (this.pulseCount > trainCount) {
                        this.pulseLenSum += this.pulseLen;
                        this.sumPeakSums += sumAtPeak;
                        if (this.pulseCount >= trainCount * 2) {
                            // For example, 50 pulses summing to 900 samples give a pulseWidth of
                            // 18 and a minRun of 36.
                            this.pulseWidth = this.pulseLenSum / (this.pulseCount - trainCount);
                            this.pulseSpacing = this.pulseWidth * this.refSpan / this.refMin;
                            // The summed sample values divided by the summed lengths give the mean
                            // level, which becomes the new window centre.
                            this.center = (int) (this.sumPeakSums / (long) this.pulseLenSum);
                            this.lowBound = this.center - this.halfWindow;
                            this.highBound = this.center + this.halfWindow;
                            this.minRun = this.pulseWidth * 2;
                            // With a width of 10, refSpan 3, refMin 2, refAvg 1 and refMax 2, the
                            // threshold is 10 × 1.5 × 1.5 = 22.5, truncated to 22.
                            this.threshold = (int) ((float) this.pulseWidth * ((float) this.refSpan / (float) this.refMin) * ((float) this.refAvg / (float) this.refMax + 1.0F));
                            this.resetRun();
                            result = stateDecode;
                        }
                    }
                } else {
                    result = stateIdle;
                }

                // Subtracting the pulse length keeps only the samples after the peak, so the next
                // pulse is measured from this peak; the sample sum is shifted the same way.
                sampleCount -= this.pulseLen;
                sumSamples -= sumAtPeak;
                ++this.totalPulses;
                this.pulseLen = sampleCount;
            }

            ++pos;
        }

        buffer.setPos(pos);
        return result;
    }

    // Turns each pulse into a raw bit: long pulses give 0, short ones give 1.
    public int decodeBits(DecodeBuffer buffer) {
        byte[] bits = buffer.getBits();
        short[] samples = buffer.getSamples();
        int pos = buffer.getPos();
        int bitCount = buffer.getBitCount();
        int result = stateDecode;

        while (pos < buffer.getLimit() && result == stateDecode) {
            short sample = samples[pos];
            short edge = 0;
            boolean inWindow = true & (sample >= this.lowBound) & (sample <= this.highBound);
            ++sampleCount;
            if (!inWindow) {
                this.resetRun();
                if (this.polarity > 0) {
                    if (sample >= this.lowBound) {
                        if (this.peakValue < sample) {
                            this.pulseLen = sampleCount;
                            this.peakValue = sample;
                        }
                    } else {
                        this.polarity = -1;
                        edge = 1;
                    }
                } else if (sample <= this.highBound) {
                    if (this.peakValue > sample) {
                        this.pulseLen = sampleCount;
                        this.peakValue = sample;
                    }
                } else {
                    this.polarity = stateDetect;
                    edge = 1;
                }
            } else {
                ++this.runCount;
                // A silent run after more than maxBits bits finishes the frame; otherwise the bits
                // are dropped and the decoder goes back to idle.
                if (this.runCount >= this.minRun) {
                    if (bitCount > this.maxBits) {
                        result = stateFinish;
                        break;
                    }

                    edge = 0;
                    result = stateIdle;
                    bitCount = 0;
                }
            }

            if (edge != 0) {
                // With a threshold of 22, a 25-sample pulse stores 0 and an 18-sample or a
                // 22-sample pulse stores 1.
                if (this.threshold < this.pulseLen) {
                    bits[bitCount++] = 0;
                } else {
                    bits[bitCount++] = 1;
                }

                // Result 4 also ends the loop in process and leads to packBits with the bits
                // gathered so far.
                if (bitCount >= buffer.getBits().length) {
                    result = 4;
                    break;
                }

                this.resetRun();
                sampleCount -= this.pulseLen;
                this.pulseLen = sampleCount;
            }

            ++pos;
        }

        buffer.setBitCount(bitCount);
        buffer.setOutPos(bitCount);
        buffer.setPos(pos);
        return result;
    }

    // Packs the raw bits into bytes, starting at the first 1; a 1 spans four raw bits, a 0 two.
    public int packBits(DecodeBuffer buffer) {
        byte[] bits = buffer.getBits();
        byte[] outBits = buffer.getOutBits();

        int bitIndex;
        // Raw bits before the first 1 are skipped; if there is no 1, nothing is packed and the
        // result is an error.
        for (bitIndex = 0; bitIndex < buffer.getBitCount() && bits[bitIndex] != stateDetect; ++bitIndex) {
        }

        // Bits fill each byte from the most significant end: shift counts down from 8, so the
        // first packed bit is 0x80.
        int shift = 8;
        int outLen = 0;
        byte current = 0;

        while (bitIndex < buffer.getBitCount()) {
            if (bits[bitIndex] == stateDetect) {
                --shift;
                current = (byte) (current | (byte) (stateDetect << shift));
                // For example, raw 1,1,1,1,0,0 packs as 1 then 0, using six raw bits for two
                // output bits.
                bitIndex += 4;
            } else {
                --shift;
                bitIndex += 2;
            }

            // Only full bytes are stored; a partial byte left when the raw bits run out is
            // dropped.
            if (shift <= 0) {
                outBits[outLen++] = current;
                if (outLen >= outBits.length) {
                    break;
                }

                shift = 8;
                current = 0;
            }

            if (bitIndex >= buffer.getBitCount()) {
                break;
            }
        }

        buffer.setOutLen(outLen);
        int result;
        if (outLen <= 0) {
            result = stateError;
        } else {
            result = stateComplete;
        }

        return result;
    }

    @Override
    public AbstractDecoder.DecodeState process(DecodeBuffer buffer) {
        // A step that returns 0 sends the loop back to findStart within the same call.
        while (buffer.getPos() < buffer.getLimit() && stateFinish > this.subState) {
            switch (this.subState) {
                case stateIdle:
                    this.totalPulses = 0;
                    this.state = AbstractDecoder.DecodeState.DECODE_IDLE;
                    this.subState = this.findStart(buffer);
                    break;
                case stateDetect:
                    this.state = AbstractDecoder.DecodeState.DECODE_DETECT;
                    this.subState = this.detectPulses(buffer);
                    break;
                case stateDecode:
                    this.state = AbstractDecoder.DecodeState.DECODE_DECODING;
                    this.subState = this.decodeBits(buffer);
                    break;
            }
        }

        // Both 3 (finish) and 4 (bit array full) lead to packing, after which subState holds 5 or
        // 6.
        if (this.subState >= stateFinish) {
            this.subState = this.packBits(buffer);
            if (this.subState == stateComplete) {
                this.state = AbstractDecoder.DecodeState.DECODE_COMPLETE;
            } else {
                this.state = AbstractDecoder.DecodeState.DECODE_ERROR;
            }
        }

        return this.state;
    }

    @Override
    public void configure(DecodeParams params) {
        this.state = AbstractDecoder.DecodeState.DECODE_IDLE;
        this.loadParams(params);
    }
}
