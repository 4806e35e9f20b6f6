/*
 * Stand-in for the Newland native track-2 decoder (a JNI library that is not in the project).
 * Only the direct-read reader type uses it, and the SDK never builds that type; this plain
 * stand-in decodes nothing, so such a read reports a swipe failure.
 */
package com.newland.mobjack;

public class NativeMD {
	/** Decodes track 2 from the samples into out; returns the byte count, 0 when nothing was read. */
	public static int decodeT2(short[] samples, int count, byte[] out, int outLength) {
		return 0;
	}
}
