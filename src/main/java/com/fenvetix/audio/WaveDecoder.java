package com.fenvetix.audio;

final class WaveDecoder {
    private static int maxBytes = 193;
    private static int bufferLength = 200;
    
    static char[] decodeBits(short[] sampleArray, int sampleLength, int mode, int messageLength) {
        maxBytes = messageLength;
        
        char[] byteBuffer = new char[bufferLength];
        if (sampleLength > 70559) {
            int sampleStart = sampleLength - 70559;
            sampleLength = 70559;
            short[] recentSamples = new short[sampleLength];
            for (int i = 0; i < sampleLength; i++) {
                recentSamples[i] = sampleArray[i + sampleStart];
            }
            sampleArray = recentSamples;
        } else {
            short[] recentSamples = new short[sampleLength];
            for (int i = 0; i < sampleLength; i++) {
                recentSamples[i] = sampleArray[i];
            }
            sampleArray = recentSamples;
        }
        
        byte[] quantizedState = new byte[sampleLength];
        byte[] signals = new byte[sampleLength];
        int bitCapacity = bufferLength << 3;
        byte[] bits = new byte[bitCapacity];

        // reset buffer
        for (int i = 0; i < bufferLength; i++) {
            byteBuffer[i] = 0;
        }

        int[] differences = new int[sampleLength];
        double[] filterResult = new double[sampleLength];
        double[] energyBuffer = new double[sampleLength];
        double[] windowed = new double[sampleLength];
        double[] filteredSquared = new double[sampleLength];
        
        double energySum = 0.0D;
        int detectState = 0;
        int runLength = 0;

        // walk backwards from the end of the samples: band-pass filter them, keep an 80-sample moving energy,
        // find a long loud stretch and then the long quiet stretch before it
        int signalStart = sampleLength - 5;
        for (; signalStart >= 0; signalStart--) {
            windowed[signalStart] = sampleArray[signalStart] * 5.02414229943037e-05
                    - sampleArray[signalStart + 2] * 0.000100482845988607
                    + sampleArray[signalStart + 4] * 5.02414229943037e-05
                    - (windowed[signalStart + 1] * -3.81946184925032 + windowed[signalStart + 2] * 5.62701536633424
                    - windowed[signalStart + 3] * 3.7811746503032 + windowed[signalStart + 4] * 0.980052508206337);
            
            filteredSquared[signalStart] = windowed[signalStart] * windowed[signalStart];
            energySum += filteredSquared[signalStart];
            if (signalStart + 80 < sampleLength) {
                energySum -= filteredSquared[signalStart + 80];
            }
            double d2 = energySum / 80.0;
            
            if (detectState == 0) {
                if (d2 >= 1000000.0) {
                    runLength++;
                    if (runLength >= 1000) {
                        detectState = 1;
                        runLength = 0;
                    }
                } else {
                    runLength = 0;
                }
            } else if (detectState == 1) {
                if (d2 <= 90000.0) {
                    runLength++;
                    if (runLength >= 1200) {
                        break;
                    }
                } else {
                    runLength = 0;
                }
            }
        }
        if (signalStart < 0) {
            signalStart = 0;
        }
        
        int sampleScope = 100;
        if (sampleLength > 61840) {
            sampleScope = sampleLength - 61740;
        }
        if (sampleScope < signalStart) {
            sampleScope = signalStart;
        }
        
        int scope1 = sampleScope + 700;
        int scope2 = scope1 + 440;
        double start = 0.0;

        // from the signal start, measure the noise level over 440 samples and then find the first strong edge
        for (int i = sampleScope + 4; i < sampleLength; i++) {
            filterResult[i] = sampleArray[i] * 5.02414229943037e-05
                    - sampleArray[i - 2] * 0.000100482845988607
                    + sampleArray[i - 4] * 5.02414229943037e-05
                    - (filterResult[i - 1] * -3.81946184925032 + filterResult[i - 2] * 5.62701536633424
                    - filterResult[i - 3] * 3.7811746503032 + filterResult[i - 4] * 0.980052508206337);
            
            energyBuffer[i] = filterResult[i] * filterResult[i];
            if (i == scope2) {
                for (int j = scope1; j < i; j++) {
                    start += energyBuffer[j];
                }
                start /= 440.0;
            }
            if (i > scope2 && energyBuffer[i] > 40.0 * start && energyBuffer[i] > 3000000.0) {
                sampleScope = Math.min(i + 704, sampleLength);
                for (int j = sampleScope - 5; j < sampleScope; j++) {
                    sampleArray[j] = 0;
                }
                break;
            }
        }

        if (mode == 1) {
            for (int j = sampleScope; j < sampleLength; j++) {
                if (sampleArray[j] >= 0) {
                    sampleArray[j] = 32767;
                } else {
                    sampleArray[j] = -32768;
                }
            }

            for (int j = sampleScope + 1; j < sampleLength - 1; j++) {
                clampSamples(sampleArray, j, 3);
            }
            for (int j = sampleScope + 1; j < sampleLength - 2; j++) {
                clampSamples(sampleArray, j, 4);
            }
            for (int j = sampleScope; j < sampleLength; j++) {
                if (sampleArray[j] > sampleArray[j - 1]) {
                    signals[j] = 1;
                    j += 4;
                } else if (sampleArray[j - 1] > sampleArray[j]) {
                    signals[j] = 2;
                    j += 4;
                }
            }
        } else if (mode == 2) {
            PeakFinder peakFinder = new PeakFinder();
            PeakFinder peakFinder1 = new PeakFinder();

            int polarity = 0;
            for (int j = sampleScope; j < sampleLength - 110; j++) {
                peakFinder.findPeak(sampleArray, j, 16);
                peakFinder1.findPeak(sampleArray, j, 27);
                int shortOffset = peakFinder.peakOffset;
                int longOffset = peakFinder1.peakOffset;
                int shortPeak = peakFinder.peakValue;
                int longPeak = peakFinder1.peakValue;
                if (longOffset == 0) {
                    break;
                }
                if (shortOffset == longOffset) {
                    j += shortOffset;
                    if (polarity == 1) {
                        signals[j] = 2;
                        polarity = 2;
                    } else {
                        signals[j] = 1;
                        polarity = 1;
                    }
                } else if (shortOffset > 0) {
                    if (shortPeak < 20000 && (shortPeak < scaleThreshold(longPeak, 0.2) || shortPeak < scaleThreshold(sampleArray[j - 1], 0.2))) {
                        j += longOffset;
                    } else {
                        j += shortOffset;
                    }
                    if (polarity == 1) {
                        signals[j] = 2;
                        polarity = 2;
                    } else {
                        signals[j] = 1;
                        polarity = 1;
                    }
                } else if (longOffset > 0) {
                    j += longOffset;
                    if (polarity == 1) {
                        signals[j] = 2;
                        polarity = 2;
                    } else {
                        signals[j] = 1;
                        polarity = 1;
                    }
                }
            }
        } else if (mode == 3) {
            for (int j = 1; j < sampleLength; j++) {
                differences[j] = Math.abs(sampleArray[j] - sampleArray[j - 1]);
            }

            PeakFinder peakFinder = new PeakFinder();
            PeakFinder peakFinder1 = new PeakFinder();
            
            int polarity = 0;
            for (int j = sampleScope; j < sampleLength - 110; j++) {
                peakFinder.findPeak(differences, j, 16);
                peakFinder1.findPeak(differences, j, 27);
                int shortOffset = peakFinder.peakOffset;
                int longOffset = peakFinder1.peakOffset;
                int shortPeak = peakFinder.peakValue;
                int longPeak = peakFinder1.peakValue;
                if (longOffset == 0) {
                    break;
                }
                if (shortOffset == longOffset) {
                    j += shortOffset;
                    if (polarity == 1) {
                        signals[j] = 2;
                        polarity = 2;
                    } else {
                        signals[j] = 1;
                        polarity = 1;
                    }
                } else if (shortOffset > 0) {
                    if (shortPeak < 20000 && (shortPeak < scaleThreshold(longPeak, 0.3) || shortPeak < scaleThreshold(differences[j - 1], 0.5))) {
                        j += longOffset;
                    } else {
                        j += shortOffset;
                    }
                    if (polarity == 1) {
                        signals[j] = 2;
                        polarity = 2;
                    } else {
                        signals[j] = 1;
                        polarity = 1;
                    }
                } else if (longOffset > 0) {
                    j += longOffset;
                    if (polarity == 1) {
                        signals[j] = 2;
                        polarity = 2;
                    } else {
                        signals[j] = 1;
                        polarity = 1;
                    }
                }
            }
        } else if (mode == 4) {
            double[] filtered = new double[sampleLength];
            double[] slope = new double[sampleLength];
            double[] slopeMagnitude = new double[sampleLength];
            double[] peakMask = new double[sampleLength];
            double[] peakSlopes = new double[sampleLength];
            double[] alternatingPeaks = new double[sampleLength];
            double[] squareWave = new double[sampleLength];

            for (int j = 0; j < sampleScope; ++j) {
                sampleArray[j] = 0;
            }

            for (int j = 8; j < sampleLength; ++j) {
                filtered[j] = sampleArray[j] * 5.6153572214e-05
                        + sampleArray[j - 1] * 0.00044922857771
                        + sampleArray[j - 2] * 0.001572300021984
                        + sampleArray[j - 3] * 0.003144600043967
                        + sampleArray[j - 4] * 0.003930750054959
                        + sampleArray[j - 5] * 0.003144600043967
                        + sampleArray[j - 6] * 0.001572300021984
                        + sampleArray[j - 7] * 0.00044922857771
                        + sampleArray[j - 8] * 5.6153572214e-05
                        - (filtered[j - 1] * -4.355808286466951
                        + filtered[j - 2] * 8.818291617321238
                        - filtered[j - 3] * 10.652441899879769
                        + filtered[j - 4] * 8.326165573036315
                        - filtered[j - 5] * 4.286901445233071
                        + filtered[j - 6] * 1.414001912920507
                        - filtered[j - 7] * 0.272318832763285
                        + filtered[j - 8] * 0.023386675551722);
            }

            for (int j = 0; j < sampleLength - 2; ++j) {
                slope[j] = filtered[j + 2] - filtered[j];
            }

            for (int j = 0; j < sampleLength; ++j) {
                slopeMagnitude[j] = Math.abs(slope[j]);
            }

            // mark local maxima of the slope magnitude, at most one within 8 samples
            int holdOff = 8;
            for (int j = 8 + 1; j < sampleLength - 8 - 1; ++j) {
                if (holdOff == 0 && slopeMagnitude[j] - slopeMagnitude[j - 3] >= 0.0
                        && slopeMagnitude[j] - slopeMagnitude[j - 4] >= 0.0
                        && slopeMagnitude[j] - slopeMagnitude[j - 5] >= 0.0
                        && slopeMagnitude[j] - slopeMagnitude[j + 3] >= 0.0
                        && slopeMagnitude[j] - slopeMagnitude[j + 4] >= 0.0
                        && slopeMagnitude[j] - slopeMagnitude[j + 5] >= 0.0) {
                    peakMask[j] = 1.0;
                    holdOff = 8;
                }

                if (holdOff > 0) {
                    --holdOff;
                }
            }

            for (int j = 0; j < sampleLength; ++j) {
                peakSlopes[j] = peakMask[j] * slope[j];
            }

            // when two peaks in a row have the same sign, drop the earlier one
            int lastPeakIndex = 0;
            int lastPeak = 0;

            for (int j = 0; j < sampleLength; ++j) {
                if (peakSlopes[j] > 0.0) {
                    alternatingPeaks[j] = peakSlopes[j];
                    if (lastPeak > 0) {
                        alternatingPeaks[lastPeakIndex] = 0.0;
                    }

                    lastPeak = (int) alternatingPeaks[j];
                    lastPeakIndex = j;
                } else if (peakSlopes[j] < 0.0) {
                    alternatingPeaks[j] = peakSlopes[j];
                    if (lastPeak < 0) {
                        alternatingPeaks[lastPeakIndex] = 0.0;
                    }

                    lastPeak = (int) alternatingPeaks[j];
                    lastPeakIndex = j;
                }
            }

            int level = 0;

            for (int j = 0; j < sampleLength; ++j) {
                if (alternatingPeaks[j] > 0.0) {
                    level = 32700;
                } else if (alternatingPeaks[j] < 0.0) {
                    level = -32700;
                }

                squareWave[j] = level;
            }

            for (int j = 0; j < sampleLength; ++j) {
                sampleArray[j] = (short) squareWave[j];
            }

            for (int j = sampleScope; j < sampleLength; j++) {
                if (sampleArray[j] > sampleArray[j - 1]) {
                    signals[j] = 1;
                    j += 4;
                } else if (sampleArray[j - 1] > sampleArray[j]) {
                    signals[j] = 2;
                    j += 4;
                }
            }
        }

        // the sync edge is the 11th rising edge, or the first one if there are fewer
        int risingCount = 0;
        int syncIndex = 0;
        for (; sampleScope < sampleLength; sampleScope++) {
            if (signals[sampleScope] == 1) {
                risingCount++;
            }
            if (risingCount == 1 && syncIndex == 0) {
                syncIndex = sampleScope;
            } else if (risingCount == 11) {
                syncIndex = sampleScope;
                break;
            }
        }

        quantizedState[syncIndex] = 1;
        int probe = syncIndex + 1;
        int previousEdge = syncIndex;
        int current = probe;
        int polarity = 1;
        int scanEnd = sampleLength - 88;
        while (current < scanEnd) {
            int next;
            if (signals[current] != 0) {
                int gapBefore = current - previousEdge;
                int nextEdge;
                for (nextEdge = current + 5; nextEdge < current + 88 && signals[nextEdge] == 0; nextEdge++) {
                }
                int gapAfter = nextEdge - current;

                if (gapAfter >= 27.5) {
                    if (gapBefore < 16.5) {
                        if (polarity == 1) {
                            quantizedState[current] = 2;
                            quantizedState[current + gapBefore] = 1;
                            break;
                        }

                        if (polarity == 2) {
                            quantizedState[current] = 1;
                            quantizedState[current + gapBefore] = 2;
                        }

                        break;
                    }

                    if (polarity == 1) {
                        quantizedState[previousEdge + gapBefore / 2] = 2;
                        quantizedState[current] = 1;
                        break;
                    }

                    if (polarity == 2) {
                        quantizedState[previousEdge + gapBefore / 2] = 1;
                        quantizedState[current] = 2;
                    }

                    break;
                }

                double gapSum = gapBefore + gapAfter;
                if (gapSum < 27.5) {
                    if (polarity == 1) {
                        quantizedState[current] = 2;
                        quantizedState[nextEdge] = 1;
                    } else if (polarity == 2) {
                        quantizedState[current] = 1;
                        quantizedState[nextEdge] = 2;
                    }

                    current = nextEdge;
                    next = current;
                } else if (gapSum >= 27.5 && gapSum < 38.5) {
                    if (gapBefore >= gapAfter) {
                        if (polarity == 1) {
                            quantizedState[previousEdge + gapBefore / 2] = 2;
                            quantizedState[current] = 1;
                        } else if (polarity == 2) {
                            quantizedState[previousEdge + gapBefore / 2] = 1;
                            quantizedState[current] = 2;
                        }
                    } else {
                        if (polarity == 1) {
                            quantizedState[current] = 2;
                            polarity = 2;
                        } else if (polarity == 2) {
                            quantizedState[current] = 1;
                            polarity = 1;
                        }
                    }
                    next = nextEdge - 1;
                } else if (gapSum >= 38.5 && gapSum < 55.0) {
                    if (polarity == 1) {
                        quantizedState[previousEdge + gapBefore / 2] = 2;
                        quantizedState[current] = 1;
                    } else if (polarity == 2) {
                        quantizedState[previousEdge + gapBefore / 2] = 1;
                        quantizedState[current] = 2;
                    }
                    next = nextEdge - 1;
                } else {
                    if (gapBefore < 16.5) {
                        if (polarity == 1) {
                            quantizedState[current] = 2;
                            quantizedState[current + gapBefore] = 1;
                        } else if (polarity == 2) {
                            quantizedState[current] = 1;
                            quantizedState[current + gapBefore] = 2;
                        }
                    } else if (gapBefore < 27.5) {
                        if (polarity == 1) {
                            quantizedState[previousEdge + gapBefore / 2] = 2;
                            quantizedState[current] = 1;
                        } else if (polarity == 2) {
                            quantizedState[previousEdge + gapBefore / 2] = 1;
                            quantizedState[current] = 2;
                        }
                    }

                    break;
                }
            } else {
                next = current;
                current = previousEdge;
            }

            next++;
            previousEdge = current;
            current = next;
        }

        // the first edge followed by a long gap gives the reference mark and the edge type of a zero bit
        byte referenceMark;
        int zeroEdgeType;
        int bitsStart;
        int lastEdge = syncIndex;
        while (true) {
            if (probe >= scanEnd) {
                referenceMark = 0;
                zeroEdgeType = 2;
                bitsStart = 0;
                break;
            }
            int next;
            if (signals[probe] != 0) {
                int gapBefore = probe - lastEdge;
                for (bitsStart = probe + 5; bitsStart < probe + 88 && signals[bitsStart] == 0; bitsStart++) {
                }

                if (gapBefore + (bitsStart - probe) >= 27.5) {
                    referenceMark = quantizedState[bitsStart];
                    zeroEdgeType = signals[bitsStart] == 2 ? 1 : 2;
                    break;
                }

                next = bitsStart - 1;
                lastEdge = probe;
            } else {
                next = probe;
            }
            probe = next + 1;
        }

        int bitCount = 0;
        for (int j = bitsStart + 1; j < sampleLength; ++j) {
            if (quantizedState[j] == referenceMark) {
                if (signals[j] == zeroEdgeType) {
                    if (bitCount < bitCapacity) {
                        bits[bitCount++] = 0;
                        if (bitCount == maxBytes << 3) {
                            break;
                        }
                    }
                } else if (bitCount < bitCapacity) {
                    bits[bitCount++] = 1;
                    if (bitCount == maxBytes << 3) {
                        break;
                    }
                }
                j += 4;
            }
        }

        int byteCount = 0;
        int byteIndex = 0;
        int bitPosition = 7;

        for (int j = 0; j < bitCount; ++j) {
            if (bitPosition == 7) {
                ++byteCount;
            }

            if (bits[j] > 0) {
                byteBuffer[byteIndex] |= 1 << bitPosition;
            }

            if (--bitPosition < 0) {
                ++byteIndex;
                bitPosition = 7;
            }
        }

        char[] result = new char[byteCount];
        System.arraycopy(byteBuffer, 0, result, 0, byteCount);
        return result;
    }

    private static void clampSamples(short[] samples, int index, int mode) {
        if (mode < 3) {
            return;
        }

        if (mode == 3) {
            if (samples[index - 1] <= -32768
                    && samples[index] >= 32767
                    && samples[index + 1] <= -32768) {
                samples[index] = -32768;
                return;
            }

            if (samples[index - 1] >= 32767
                    && samples[index] <= -32768
                    && samples[index + 1] >= 32767) {
                samples[index] = 32767;
                return;
            }
        } else if (mode == 4) {
            if (samples[index - 1] <= -32768
                    && samples[index] >= 32767
                    && samples[index + 1] >= 32767
                    && samples[index + 2] <= -32768) {
                samples[index] = -32768;
                samples[index + 1] = -32768;
                return;
            }

            if (samples[index - 1] >= 32767
                    && samples[index] <= -32768
                    && samples[index + 1] <= -32768
                    && samples[index + 2] >= 32767) {
                samples[index] = 32767;
                samples[index + 1] = 32767;
            }
        }
    }

    private static int scaleThreshold(int value, double factor) {
        int result;
        if ((double) value * factor >= 20000.0) {
            result = 20000;
        } else if ((double) value * factor < 5000.0) {
            result = 5000;
        } else {
            result = (int) ((double) value * factor);
        }

        return result;
    }

    static final class ChecksumTable {
        // CRC-8 lookup table, polynomial 0x07
        private static final char[] table = new char[]{
                '\u0000', '\u0007', '\u000e', '\t', '\u001c', '\u001b', '\u0012', '\u0015',
                '8', '?', '6', '1', '$', '#', '*', '-',
                'p', 'w', '~', 'y', 'l', 'k', 'b', 'e',
                'H', 'O', 'F', 'A', 'T', 'S', 'Z', ']',
                '\u00e0', '\u00e7', '\u00ee', '\u00e9', '\u00fc', '\u00fb', '\u00f2', '\u00f5',
                '\u00d8', '\u00df', '\u00d6', '\u00d1', '\u00c4', '\u00c3', '\u00ca', '\u00cd',
                '\u0090', '\u0097', '\u009e', '\u0099', '\u008c', '\u008b', '\u0082', '\u0085',
                '\u00a8', '\u00af', '\u00a6', '\u00a1', '\u00b4', '\u00b3', '\u00ba', '\u00bd',
                '\u00c7', '\u00c0', '\u00c9', '\u00ce', '\u00db', '\u00dc', '\u00d5', '\u00d2',
                '\u00ff', '\u00f8', '\u00f1', '\u00f6', '\u00e3', '\u00e4', '\u00ed', '\u00ea',
                '\u00b7', '\u00b0', '\u00b9', '\u00be', '\u00ab', '\u00ac', '\u00a5', '\u00a2',
                '\u008f', '\u0088', '\u0081', '\u0086', '\u0093', '\u0094', '\u009d', '\u009a',
                '\'', ' ', ')', '.', ';', '<', '5', '2',
                '\u001f', '\u0018', '\u0011', '\u0016', '\u0003', '\u0004', '\r', '\n',
                'W', 'P', 'Y', '^', 'K', 'L', 'E', 'B',
                'o', 'h', 'a', 'f', 's', 't', '}', 'z',
                '\u0089', '\u008e', '\u0087', '\u0080', '\u0095', '\u0092', '\u009b', '\u009c',
                '\u00b1', '\u00b6', '\u00bf', '\u00b8', '\u00ad', '\u00aa', '\u00a3', '\u00a4',
                '\u00f9', '\u00fe', '\u00f7', '\u00f0', '\u00e5', '\u00e2', '\u00eb', '\u00ec',
                '\u00c1', '\u00c6', '\u00cf', '\u00c8', '\u00dd', '\u00da', '\u00d3', '\u00d4',
                'i', 'n', 'g', '`', 'u', 'r', '{', '|',
                'Q', 'V', '_', 'X', 'M', 'J', 'C', 'D',
                '\u0019', '\u001e', '\u0017', '\u0010', '\u0005', '\u0002', '\u000b', '\f',
                '!', '&', '/', '(', '=', ':', '3', '4',
                'N', 'I', '@', 'G', 'R', 'U', '\\', '[',
                'v', 'q', 'x', '\u007f', 'j', 'm', 'd', 'c',
                '>', '9', '0', '7', '"', '%', ',', '+',
                '\u0006', '\u0001', '\b', '\u000f', '\u001a', '\u001d', '\u0014', '\u0013',
                '\u00ae', '\u00a9', '\u00a0', '\u00a7', '\u00b2', '\u00b5', '\u00bc', '\u00bb',
                '\u0096', '\u0091', '\u0098', '\u009f', '\u008a', '\u008d', '\u0084', '\u0083',
                '\u00de', '\u00d9', '\u00d0', '\u00d7', '\u00c2', '\u00c5', '\u00cc', '\u00cb',
                '\u00e6', '\u00e1', '\u00e8', '\u00ef', '\u00fa', '\u00fd', '\u00f4', '\u00f3'};
        
        public static char checksum(char[] array, int n) {
            char check = 0;
            for (int i = 0; i < n; i++) {
                check = table[check ^ array[i]];
            }
            return check;
        }
    }
    
    static final class PeakFinder {
        int peakOffset = 0;
        int peakValue = 0;

        public PeakFinder() {
        }

        // highest local peak of at least 5000 between start + 5 and start + length
        public final void findPeak(int[] samples, int start, int length) {
            int peakIndex = start;
            int peak = 5000;

            for (int k = start + 5; k < start + length; ++k) {
                if (samples[k] >= peak
                        && samples[k] >= samples[k - 1]
                        && samples[k] >= samples[k - 2]
                        && samples[k] >= samples[k - 3]
                        && samples[k] > samples[k + 1]
                        && samples[k] > samples[k + 2]
                        && samples[k] > samples[k + 3]) {
                    peak = samples[k];
                    peakIndex = k;
                }
            }

            this.peakOffset = peakIndex - start;
            this.peakValue = peak;
        }

        public final void findPeak(short[] samples, int start, int length) {
            int peakIndex = start;
            short peak = 5000;

            for (int k = start + 5; k < start + length; ++k) {
                if (samples[k] >= peak
                        && samples[k] >= samples[k - 1]
                        && samples[k] >= samples[k - 2]
                        && samples[k] >= samples[k - 3]
                        && samples[k] > samples[k + 1]
                        && samples[k] > samples[k + 2]
                        && samples[k] > samples[k + 3]) {
                    peak = samples[k];
                    peakIndex = k;
                }
            }

            this.peakOffset = peakIndex - start;
            this.peakValue = peak;
        }
    }
}
