/*
 * Carries the state a decoder keeps between calls: an input sample array read from pos up to
 * limit, a raw bit array holding one byte per bit with its count, and a packed output byte array
 * with its length. Decoders advance pos and bitCount in place, so a later call continues where the
 * last one stopped.
 */
package com.fenvetix.decode;

public class DecodeBuffer {

    private int pos = 0;
    private int limit = 0;
    private int bitCount = 0;
    private int outPos = 0;
    private int spare = 0;
    private int outLen = 0;
    private int spareCount = 0;
    private short[] samples;
    /**
     * Room for 102400 raw bits; decoding stops with a full-buffer result once bitCount reaches
     * this length.
     */
    private final int bitsCapacity = 51200 * 2;
    private final int outCapacity = 1024;
    private byte[] bits;
    private byte[] outBits;

    public DecodeBuffer() {
        this.bits = new byte[bitsCapacity];
        this.outBits = new byte[outCapacity];
    }

    /**
     * The arrays and the sample reference are kept; only the counters return to zero.
     */
    public void reset() {
        this.pos = 0;
        this.limit = 0;
        this.bitCount = 0;
        this.outPos = 0;
        this.spare = 0;
        this.outLen = 0;
    }

    public short[] getSamples() {
        return this.samples;
    }

    public void setSamples(short[] samples) {
        this.samples = samples;
    }


    public int getPos() {
        return this.pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getLimit() {
        return this.limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public byte[] getBits() {
        return this.bits;
    }

    public int getBitCount() {
        return this.bitCount;
    }

    public void setBitCount(int bitCount) {
        this.bitCount = bitCount;
    }

    public void setOutPos(int outPos) {
        this.outPos = outPos;
    }

    public byte[] getOutBits() {
        return this.outBits;
    }

    public int getOutLen() {
        return this.outLen;
    }

    public void setOutLen(int outLen) {
        this.outLen = outLen;
    }
}
