/*
 * Abstract encoder that writes data or silence as samples, each call returning the next write
 * position.
 */
package com.fenvetix.encode;

public abstract class SignalEncoder {
    public SignalEncoder() {
    }

    public abstract int encode(short[] samples, int pos, byte[] data, int length);

    public abstract int fillSilence(short[] samples, int pos, int count);

    public abstract int estimateLength(byte[] data);
}
