/*
 * Timing limits of a sync preamble, filled in by WaveDecoder.buildCycleInfo and read by
 * decodeFrames.
 */
package com.newland.mobjack_me30e.inner;

class CycleInfo {
	int startIndex, cycleWidth, halfWidth, minHalfWidth, maxHalfWidth;
	int minWidth, maxWidth;
	int mode = 0;
}
