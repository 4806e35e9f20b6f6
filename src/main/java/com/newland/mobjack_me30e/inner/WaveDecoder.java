/*
 * Turns audio samples into checked byte frames by measuring each half-wave between zero crossings
 * in samples. findSyncIndex and validateTail tell DecodeWorker when a signal starts and when it
 * ends. decode runs decodeFrames, which times a preamble with findCycle, turns the widths and
 * polarities of the following half-waves into bits, and passes them to decodeBits to check and
 * store frames. The static state shared by these steps is the peak limits, chosen once from the
 * device model, and the debug switch.
 */
package com.newland.mobjack_me30e.inner;

import android.os.Build;

final class WaveDecoder {


	/**
	 * A half-wave counts as strong only when its peak passes these limits. The static block raises
	 * them to ±10000 for some model strings and keeps ±2000 for all others.
	 */
	static short peakHigh = 2000;
	static short peakLow = -2000;
	static {
		String model = Build.MODEL;
		if (model != null) {
			if (model.startsWith("GT-S5830")) {
				peakHigh = 10000;
				peakLow = -10000;
			} else if (model.startsWith("MI-ONE")) {
				peakHigh = 2000;
				peakLow = -2000;
			} else if (model.endsWith(" V760")) {
				peakHigh = 10000;
				peakLow = -10000;
			}
		}
	}

	/**
	 * Gives the crossing level for a half-wave with the given peak. Mode 0 returns 0. Mode 1
	 * returns a quarter of the peak on the opposite side, so a positive half-wave peaking at 4000
	 * ends only when a sample falls below -1000, which adds hysteresis.
	 */
	private static int threshold(short peak, int mode) {
		switch (mode) {
		case 0:
			return 0;
		case 1:
			return -peak / 4;
		default:
			return 0;
		}
	}

	/**
	 * Allowed preamble half-wave widths in samples, chosen by width index: 3 to 7 for index 0 and
	 * 14 to 22 for index 1.
	 */
	private final static int[][] cycleWidthRanges = { { 3, 7 }, { 14, 22 } };

	static String modelTag = null;

	/**
	 * When set, each decoding step is printed to standard output.
	 */
	static boolean debugEnabled = false;


	/**
	 * Tries the narrow width range first and accepts only a positive index from it. Otherwise it
	 * returns the wide-range result, which is either an index or a negative strong-peak count.
	 */
	public static int findSyncIndex(short[] samples, int start, int length) {
        int result = scanWaves(samples, start, length, 0);
		if (result > 0) {
			return result;
		} else {
			result = scanWaves(samples, start, length, 1);
			return result;
		}
	}

	/**
	 * Looks for a run of valid waves between start and length.
	 *
	 * @return the index where a run of more than 10 valid waves starts, or
	 *         -(1 + N) where N counts the strong peaks seen
	 */

    public static int scanWaves(short[] samples, int start, int length, int mode) {
        short lastVal = samples[0];
        int i;
        int j;
        int waveWidth;
        int waveCount;
        int lastNegPeak;
        int lastPosPeak;
        // Counts half-waves ending with a strong peak, valid or not, across every candidate run.
        // It is returned as -1 - danger, so -1 means no strong half-wave was seen at all.
        int danger = 0;

        // After a failed run, the search resumes just past the sample that broke it.
        for (i = start; i < length; i = j + 1) {
            j = i;
            // A run can begin only at a sample beyond the peak limits; otherwise j stays at i and
            // the scan moves on by one sample.
            if (samples[i] > peakHigh || samples[i] < peakLow) {

                lastVal = samples[i];
                waveWidth = 0;
                waveCount = 0;
                lastPosPeak = 0;
                lastNegPeak = 0;

                for (; j < length; j++) {
                    // Positive half-wave
                    if (lastVal > 0) {
                        if (samples[j] >= 0) {
                            if (lastVal < samples[j]) {
                                lastVal = samples[j];
                            }
                            waveWidth++;
                        } else {
                            if (lastVal > peakHigh) danger++;
                            // A half-wave is valid when its width fits the range, its peak passes
                            // the limit and that peak is more than half the previous peak of the
                            // same sign, so the amplitude may not fall sharply.
                            if (waveWidth < cycleWidthRanges[mode][0] || waveWidth > cycleWidthRanges[mode][1]
                                    || lastVal <= peakHigh || lastVal <= lastPosPeak) {
                                break;
                            }
                            waveCount++;
                            lastPosPeak = lastVal / 2;
                            lastVal = samples[j];
                            waveWidth = 0;
                        }
                    }
                    // Negative half-wave
                    else {
                        if (samples[j] <= 0) {
                            if (lastVal > samples[j]) {
                                lastVal = samples[j];
                            }
                            waveWidth++;
                        } else {
                            if (lastVal < peakLow) danger++;
                            if (waveWidth < cycleWidthRanges[mode][0] || waveWidth > cycleWidthRanges[mode][1]
                                    || lastVal >= peakLow || lastVal >= lastNegPeak) {
                                break;
                            }
                            waveCount++;
                            lastNegPeak = lastVal / 2;
                            lastVal = samples[j];
                            waveWidth = 0;
                        }
                    }
                    // More than 10 valid waves: report where this run started
                    if (waveCount > 10) {
                        // Eleven valid half-waves in a row, for example eleven of 5 samples each
                        // in mode 0, confirm a sync at index i.
                        return i;
                    }
                }
            }
        }
        return -1 - danger;
    }

	/**
	 * Derives the decoding limits from the preamble. halfWidth is the mean half-wave width and
	 * cycleWidth is twice that. The cycle bounds are 0.75 to 1.3 times cycleWidth, and the half
	 * bounds are 0.7 to 1.4 times halfWidth. For example, totalWidth 200 over 20 half-waves gives
	 * half 10, cycle 20, min 15, max 26, minHalf 7 and maxHalf 14.
	 */
	private static CycleInfo buildCycleInfo(int startIndex, int totalWidth, int waveCount, int mode) {
		CycleInfo result = new CycleInfo();
		result.mode = mode;
		result.startIndex = startIndex;
		result.cycleWidth = Math.round(totalWidth * 2 / waveCount);
		result.halfWidth = Math.round(totalWidth / waveCount);
		result.minWidth = (int)Math.ceil(0.75 * (totalWidth * 2) / waveCount);
		result.maxWidth = (int)Math.ceil((totalWidth * 2) * 1.3 / waveCount);
		result.minHalfWidth = (int)Math.floor(0.7 * totalWidth / waveCount);
		result.maxHalfWidth = (int)Math.floor(totalWidth * 1.4 / waveCount);
		if (debugEnabled) {
			System.out.printf("cycle=%d, min=%d, max=%d, minHalf=%d, maxHalf=%d\n", result.cycleWidth, result.minWidth, result.maxWidth, result.minHalfWidth, result.maxHalfWidth);
		}
		return result;
	}


	/**
	 * Looks for a preamble of regular half-waves and returns its timing, with startIndex at the
	 * middle of the first too-long strong half-wave after at least 20 valid ones. mode picks the
	 * crossing threshold and modeIndex picks the width range. Returns null when no run ends that
	 * way.
	 */
	private static CycleInfo findCycle(short[] samples, int start, int length,
			int mode, int modeIndex) {
		short lastVal;
		int i;
		int j;
		int waveWidth;
		int waveCount;
        int lastNegPeak;
        int lastPosPeak;
		int totalWidth;

		for (i = start; i < length; i++) {
			if (samples[i] > peakHigh || samples[i] < peakLow) {
				lastVal = samples[i];
				waveWidth = 0;
				waveCount = 0;
                lastPosPeak = 0;
                lastNegPeak = 0;
				totalWidth = 0;
				for (j = i; j < length; j++) {
					// Positive half-wave
					if (lastVal > 0) {
						if (samples[j] >= threshold(lastVal, mode)) {
							if (lastVal < samples[j]) {
								lastVal = samples[j];
							}
						} else {
							if (debugEnabled) {
								System.out.printf(
										"waveWidth=%d, waveCount=%d, index=%d, peak=%d\n",
										waveWidth, waveCount, j, lastVal);
							}
							if (waveWidth < cycleWidthRanges[modeIndex][0]
									|| waveWidth > cycleWidthRanges[modeIndex][1]
                                    || lastVal <= peakHigh || lastVal <= lastPosPeak) {
								// A long wave after at least 20 cycles marks the data start
								if (waveWidth > cycleWidthRanges[modeIndex][1]
										&& waveCount >= 20 && lastVal > peakHigh) {
									// Steps back half the long wave: a 30-sample wave ending at j
									// = 530 gives startAt 515.
									int startAt = j - (waveWidth >> 1);
									if (debugEnabled) {
										System.out.printf(
												"startAt=%d, dataStartAt=%d, waveCount=%d\n",
												i, startAt, waveCount);
									}
									return buildCycleInfo(startAt, totalWidth,
											waveCount, modeIndex);
								}
								if (debugEnabled) {
									System.out
											.printf("invalid wave, index=%d, waveWidth=%d, peak=%d\n",
													j, waveWidth, lastVal);
								}
								break;
							}
							waveCount++;
							totalWidth += waveWidth;
                            lastPosPeak = lastVal / 2;
							// Caps the preamble at 8000 half-waves; the outer search then resumes
							// after this point.
							if (waveCount > 8000) {
								if (debugEnabled) {
									System.out.println("Too Long Pre cycles!");
								}
								break;
							}
							lastVal = samples[j];
							waveWidth = 0;
						}
					}
					// Negative half-wave
					else {
						if (samples[j] <= threshold(lastVal, mode)) {
							if (lastVal > samples[j]) {
								lastVal = samples[j];
							}
						} else {
							if (debugEnabled) {
								System.out.printf(
										"waveWidth=%d, waveCount=%d, index=%d, peak=%d\n",
										waveWidth, waveCount, j, lastVal);
							}
							if (waveWidth < cycleWidthRanges[modeIndex][0]
									|| waveWidth > cycleWidthRanges[modeIndex][1]
                                    || lastVal >= peakLow || lastVal >= lastNegPeak) {
								// A long wave after at least 20 cycles marks the data start
								if (waveWidth > cycleWidthRanges[modeIndex][1]
										&& waveCount >= 20 && lastVal < peakLow) {
									int startAt = j - (waveWidth >> 1);
									if (debugEnabled) {
										System.out.printf(
												"startAt=%d, dataStartAt=%d, waveCount=%d\n",
												i, startAt, waveCount);
									}
									return buildCycleInfo(startAt, totalWidth,
											waveCount, modeIndex);
								}
								if (debugEnabled) {
									System.out
											.printf("invalid wave, index=%d, waveWidth=%d, peak=%d\n",
													j, waveWidth, lastVal);
								}
								break;
							}
							waveCount++;
							totalWidth += waveWidth;
                            lastNegPeak = lastVal / 2;
							if (waveCount > 8000) {
								if (debugEnabled) {
									System.out.println("Too Long Pre cycles!");
								}
								break;
							}
							lastVal = samples[j];
							waveWidth = 0;
						}
					}
					// Runs for every sample, so the crossing sample becomes the first sample of
					// the next half-wave and widths restart at 1.
					waveWidth++;
				}
				// The outer search continues just after the sample where this candidate run
				// stopped.
				i = j;
			}
		}
		return null;
	}


    /**
     * Tries the plain zero-crossing threshold first and switches to the quarter-peak hysteresis
     * threshold when that gives no successful frame.
     */
    public static DecodeResult decode(short[] samples, int length)  {
		DecodeResult result = decodeFrames(samples, length, 0);
		if (result == null || result.getStatus() != 0) {
			result = decodeFrames(samples, length, 1);
		}
		return result;
    }

	/**
	 * Reads bits in 9-bit units: 8 data bits, most significant first, followed by an even-parity
	 * bit. It then checks the frame layout: byte 0 is 0xA5, bytes 1 and 2 hold a big-endian length
	 * L, then come L payload bytes, a checksum byte at 3+L and 0x5A at 4+L. On success it stores
	 * the bytes in result. Otherwise it sets -3 for a short frame or bad header, -4 for a bad
	 * length or trailer, and -2 for a parity or checksum error.
	 */
	private static void decodeBits(DecodeResult result, byte[] bins, int count,
			int syncMode) {
		int mask = 0x80;
		int index = 0;
		int onesCount = 0;
		int errorCount = 0;
		int tempLen = 0;
		// Only whole units count: 68 bits give (68-5)/9 = 7 bytes, the least a frame with L = 2
		// needs.
		int totalBytes = (count - 5) / 9;
		int startDLE = 0;
		byte[] buffer = new byte[totalBytes];

		if (count <= 32) {
			result.setStatus(-3);
			return;
		}
		for (int i = 0; i < count; i++) {
			if (index >= buffer.length) {
				break;
			}
			if (mask == 0) {
				// A first byte reading 0x5A with a wrong parity bit marks an inverted stream. From
				// then on every byte is flipped and the expected parity inverted, so 0x5A becomes
				// the 0xA5 header.
				if (index == 0 && buffer[0] == 0x5A && bins[i] != onesCount % 2) {
					startDLE = 1;
				}
				// Even parity: a byte with three ones needs a parity bit of 1.
				int rightBit = (onesCount % 2);
				if (startDLE != 0) {
					rightBit ^= 0x01;
					buffer[index] ^= 0xff;
				}
				if (bins[i] != rightBit) {
					errorCount++;
				}

				// The length is taken only if no parity error has occurred so far; otherwise it
				// stays 0.
				if (index == 2 && errorCount == 0) {
					tempLen = buffer[1] & 0xff;
					tempLen <<= 8;
					tempLen |= buffer[2] & 0xff;
				}
				index++;
				mask = 0x80;
				onesCount = 0;
            }
            else {
				if (bins[i] == 1) {
					buffer[index] |= mask;
					onesCount++;
				}
				mask >>= 1;
			}
		}

		if (debugEnabled) {
			for (int i = 0; i < buffer.length; i++) {
				System.out.printf("%02X", buffer[i]);
			}
			System.out.println();
			System.out.printf("\nCheck Error Bytes:%d\n", errorCount);
		}

		if (buffer.length < 3) {
			result.setStatus(-3);
			return;
		}

		if (buffer[0] != (byte) 0xA5)
		{
			result.setStatus(-3);
			return;
		}

		// The frame needs 5 bytes beyond the payload, so the buffer must hold at least L + 5
		// bytes.
		if (buffer.length - 5 < tempLen) {
			result.setStatus(-4);
			return;
		}

		if (buffer[4 + tempLen] != 0x5A) {
			result.setStatus(-4);
			return;
		}

		if (errorCount > 0) {
			result.setStatus(-2);
			return;
		}

		// The Checksum.compute result over the bytes from index 1 must match the byte at 3+L.
		int check_end = 3 + tempLen;
		if (Checksum.compute(buffer, 1, check_end) != buffer[check_end]) {
			result.setStatus(-2);
			return;
		}

		// sourceId records the width index of the first frame stored.
		if (result.getDataCount() == 0) {
			result.sourceId = syncMode;
		}
		result.addData(buffer);
	}

    /**
     * Walks back from the last sample for at most 500 steps. It returns -1 if it finds four
     * consecutive half-waves of width 3 to 52 with strong peaks, meaning the signal is still
     * running at the end of the buffer. Otherwise it returns length, which is positive for any
     * non-empty buffer.
     */
    static int validateTail(short[] sample, int start, int length) {
        int end = length - 1;
        int dangerCount = 0;
        int waveWidth = 0;
        short lastVal = 0;
        lastVal = sample[end];

        for (int j = end, absLimit = 500; j >= start && absLimit > 0;) {
            // Positive half-wave
            if (lastVal >= 0) {
                if (sample[j] >= 0) {
                    if (lastVal < sample[j]) {
                        lastVal = sample[j];
                    }
                    j--;
                } else {
                    // Any half-wave outside the width range or with a weak peak resets the count
                    // to zero.
                    if (waveWidth >= 3 && waveWidth <= 52) {
                        if (lastVal > peakHigh) {
                            dangerCount++;
                        } else {
                            dangerCount = 0;
                        }
                    } else {
                        dangerCount = 0;
                    }
                    lastVal = sample[j];
                    waveWidth = 0;
                    j--;
                }
            }
            // Negative half-wave
            else {
                if (sample[j] <= 0) {
                    if (lastVal > sample[j]) {
                        lastVal = sample[j];
                    }
                    j--;
                } else {
                    if (waveWidth >= 3 && waveWidth <= 52) {
                        if (lastVal < peakLow) {
                            dangerCount++;
                        } else {
                            dangerCount = 0;
                        }
                    } else {
                        dangerCount = 0;
                    }
                    lastVal = sample[j];
                    waveWidth = 0;
                    j--;
                }
            }

            if (dangerCount > 3) break;
            waveWidth++;
            absLimit--;
        }
        if (dangerCount > 3) {
            return -1;
        } else {
            return length;
        }
    }

    /**
     * Decodes up to three frames from one sample block. Each pass times a preamble with findCycle
     * and then reads half-waves. A half-wave near the cycle width gives one bit, and two near the
     * half width together give one bit. The bit's value comes from the polarity of the half-wave
     * that completes it: positive gives 1 and negative gives 0.
     */
    private static DecodeResult decodeFrames(short[] sample, int length,
			int syncMode) {
		// Its status stays -1 when no preamble is found at all.
		DecodeResult result = new DecodeResult(0);
		int startAt = 0;
		int loopLimit = 0;
		int syncIndex = 0;
		while (true) {
			if (debugEnabled) {
				System.out.printf("Loop=%d, start At %d and end at %d\n",
						loopLimit, startAt, length);
			}
			CycleInfo ci = findCycle(sample, startAt, length, syncMode, syncIndex);
			// Falls back to the wide width range only while nothing has decoded yet and the narrow
			// range was in use.
			if (ci == null && result.getStatus() != 0 && syncIndex == 0) {
				ci = findCycle(sample, startAt, length, syncMode, 1);
			}
			if (ci == null) {
				return result;
			}
			// The width range that matched is kept for the following frames.
			syncIndex = ci.mode;
			startAt = ci.startIndex;
			int cycleBytes = ci.cycleWidth;
			int halfBytes = ci.halfWidth;
			int minHalf = ci.minHalfWidth;
			int maxHalf = ci.maxHalfWidth;
			int minBytes = ci.minWidth;
			int maxBytes = ci.maxWidth;
			if (debugEnabled) {
				System.out.printf(
						"startAt=%d, cycle=%d(%d~%d), half=%d(%d~%d)\n",
						startAt, cycleBytes, minBytes, maxBytes, halfBytes,
						minHalf, maxHalf);
			}
			byte[] buffer = new byte[1600];
			// startAt lies midway through the long half-wave, so its sign sets the first polarity.
			short lastVal = sample[startAt];
			int waveWidth = 0;
			boolean needSync = true;
			int state = 1;
			int totalBits = 0;
			while (startAt < length) {
				int bitRtn;
				// Positive half-wave
				if (lastVal >= 0) {
					if (sample[startAt] >= threshold(lastVal, syncMode)) {
						if (lastVal < sample[startAt]) {
							lastVal = sample[startAt];
						}
						waveWidth++;
						startAt++;
						continue;
					}
					// An edge of impossible width ends the frame. The weak-peak test is skipped
					// for the first edge, because that half-wave was entered midway.
					if (waveWidth < minHalf || waveWidth > maxBytes
							|| (lastVal < peakHigh && !needSync)) {
						if (debugEnabled) {
							System.out
									.printf("无效下降边沿, index=%d, waveWidth=%d\n",
											startAt, waveWidth);
						}
						break;
					}
					bitRtn = 2;
				}
				// Negative half-wave
				else {
					if (sample[startAt] <= threshold(lastVal, syncMode)) {
						if (lastVal > sample[startAt]) {
							lastVal = sample[startAt];
						}
						waveWidth++;
						startAt++;
						continue;
					}
					if (waveWidth < minHalf || waveWidth > maxBytes
							|| (lastVal > peakLow && !needSync)) {
						if (debugEnabled) {
							System.out
									.printf("无效上升边沿, index=%d, waveWidth=%d\n",
											startAt, waveWidth);
						}
						break;
					}
					bitRtn = 1;
				}
				if (debugEnabled) {
					System.out.printf(
							"status=%d, waveWidth=%d, index=%d\n",
							state, waveWidth, startAt);
				}
				// State 1 expects a half-width wave, which completes a bit.
				if (state == 1) {
					if (waveWidth < minHalf
							|| waveWidth > (maxHalf + 1)) {
						if (debugEnabled) {
							System.out.printf(
									"WAITING_HALF, index=%d, waveWidth=%d\n",
									startAt, waveWidth);
						}
						break;
					}
					buffer[totalBits++] = (byte) (bitRtn == 1 ? 0
							: 1);
					if (totalBits >= buffer.length) {
						if (debugEnabled) {
							System.out.printf("Buffer Overflow\n");
						}
						break;
					}
					state = 2;
				} else if (state == 2) {
					// Chooses by nearest width. With half 10 and cycle 20, a width of 13 is a half
					// (3 against 7) and moves to state 1 without a bit, while a width of 17 counts
					// as a full cycle and gives a bit.
					int dHalf = Math.abs(waveWidth - halfBytes);
					int dCycle = Math
							.abs(waveWidth - cycleBytes);
					boolean flag = dHalf < dCycle;
					if (waveWidth < minHalf
							|| waveWidth > (maxBytes + 2)) {
						if (debugEnabled) {
							System.out.printf(
									"WAITING_CYCLE, index=%d, waveWidth=%d\n",
									startAt, waveWidth);
						}
						break;
					}
					if (flag) {
						state = 1;
					} else {
						buffer[totalBits++] = (byte) (bitRtn == 1 ? 0
								: 1);
						if (totalBits >= buffer.length) {
							if (debugEnabled) {
								System.out.printf("Buffer Overflow\n");
							}
							break;
						}
						state = 2;
					}
				}
				lastVal = sample[startAt];
				// The crossing sample already belongs to the new half-wave, so its width starts at
				// 1.
				waveWidth = 1;
				needSync = false;
				startAt++;
			}
			if (debugEnabled) {
				System.out.printf("end at %d\n", startAt);
				for (int i = 0; i < totalBits; i++) {
					System.out.printf("%d", buffer[i]);
				}
				System.out.println();

			}
			// Runs even when bit reading stopped early; decodeBits sets an error status unless the
			// bits form a valid frame.
			decodeBits(result, buffer, totalBits, ci.mode);
			if (debugEnabled) {
				System.out.printf("ProcessManchesterResult %s\n",
						(result.getStatus() == 0 ? "Success" : "Error"));
			}
			loopLimit++;
			// Skips 100 samples past the point where bit reading stopped before searching for the
			// next frame. Decoding ends after three passes or within 1000 samples of the end.
			startAt += 100;
			if (loopLimit >= 3 || startAt <= 0 || startAt >= length - 1000) {
				return result;
			}
		}
    }

}
