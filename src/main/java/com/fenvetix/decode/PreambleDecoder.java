/*
 * Decodes the data part of a frame after training, deciding bits from a sync pulse and from pulse
 * pairs instead of from single pulses. Nothing is stored until a pulse longer than the threshold
 * follows an earlier short pulse. Then four 1 entries are written, and each later pair of pulse
 * lengths is summed and compared with twice the threshold, giving two raw bits per pair. The sync
 * fields are cleared by resetStats, which findStart calls at every new frame start.
 */
package com.fenvetix.decode;

public class PreambleDecoder extends PulseDecoder2 {

    protected int prevFlag = 0;
    protected boolean synced = false;
    protected int syncCount = 0;
    protected int syncSum = 0;
    protected int syncLimit = 0;

    @Override
    protected void resetStats() {
        super.resetStats();
        // prevFlag records that a short pulse has been seen, and it stays set until the next
        // resetStats.
        this.prevFlag = padByte;
        this.synced = false;
        this.syncCount = 0;
        this.syncSum = 0;
        this.syncLimit = 0;
    }

    @Override
    public int decodeBits(DecodeBuffer buffer) {
        byte[] bits = buffer.getBits();
        short[] samples = buffer.getSamples();
        int pos = buffer.getPos();
        int bitCount = buffer.getBitCount();
        // The result codes match the parent's sub-states: 2 keeps decoding, 0 returns to idle, 3
        // finishes and 4 means the bit array is full.
        int result = 2;

        while (pos < buffer.getLimit() && result == 2) {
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
                if (this.runCount >= this.minRun) {
                    // A quiet run after more than maxBits bits ends the frame; a shorter run
                    // discards the bits and waits for a new start.
                    if (bitCount > this.maxBits) {
                        result = 3;
                        break;
                    }

                    result = 0;
                    bitCount = 0;
                }
            }

            if (edge != 0) {
                int pairIndex;
                if (!this.synced) {
                    // A long pulse after a short one marks the start of the data.
                    if (this.threshold < this.pulseLen) {
                        if (this.prevFlag == stateDetect) {
                            this.synced = true;
                            int flagIndex;
                            // packBits begins at the first 1 and consumes four raw bits per 1, so
                            // these four entries become the first packed bit, a 1.
                            for (flagIndex = 0; flagIndex < 4; ++flagIndex) {
                                bits[flagIndex] = flagByte;
                            }

                            // The sync pulse itself opens the first pair, so the first comparison
                            // sums it with the next pulse.
                            this.syncSum += this.pulseLen;
                            ++this.syncCount;
                            // The limit is doubled because it is compared with the sum of two
                            // pulses; a threshold of 27 gives 54.
                            this.syncLimit = this.threshold * 2;
                            bitCount = flagIndex;
                        }
                    } else {
                        this.prevFlag = stateDetect;
                    }
                } else {
                    // Once synced, each pair of pulses gives two raw bits: a long pair 0, a short pair 1.
                    this.syncSum += this.pulseLen;
                    ++this.syncCount;
                    if (this.syncCount == 2) {
                        this.syncCount = 0;
                        if (this.syncSum > this.syncLimit) {
                            for (pairIndex = 0; pairIndex < 2; ++pairIndex) {
                                bits[bitCount++] = padByte;
                            }
                        } else {
                            for (pairIndex = 0; pairIndex < 2; ++pairIndex) {
                                bits[bitCount++] = flagByte;
                            }
                        }

                        this.syncSum = 0;
                    }
                }

                if (bitCount >= buffer.getBits().length) {
                    result = 4;
                    break;
                }

                ++totalPulses;
                resetRun();
                // Lengths run from peak to peak, so the samples after this peak carry over into
                // the next pulse.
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
}
