package com.newland.mobjack.inner;

/**
 * Bit timing in samples from a preamble, plus the start index of the data and the width row it
 * used.
 */
class CycleTiming {
	int mode = 0;
	int cycle;
	int half;
	int cycleMin;
	int cycleMax;
	int halfMin;
	int halfMax;
	int startIndex;
}
