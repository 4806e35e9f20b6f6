package com.newland.mobjack.inner;

import android.os.Build;

/**
 * Decodes a Manchester-coded magnetic stripe track from 16-bit audio samples; all state is static,
 * so thresholds and debug apply to every caller.
 */
final class ManchesterDecoder {
	static short highThreshold = 2000;
	static short lowThreshold = -2000;
	
	/**
	 * Accepted half-wave widths in samples, indexed by mode range: row 0 is 3..7, row 1 is 14..28.
	 */
	private static final int[][] widthRanges = {{3, 7},{14, 28}};
	static String deviceModel = null;
	
	static boolean debug = false;
	
	// amplitude thresholds depend on the device model
	static {
		String model = Build.MODEL;
		if(model != null){
			if(model.startsWith("GT-S5830")){
				highThreshold = 10000;
				lowThreshold = -10000;
			}else if (model.startsWith("MI-ONE")){
				highThreshold = 2000;
				lowThreshold = -2000;
			}else if (model.endsWith(" V760")){
				highThreshold = 10000;
				lowThreshold = -10000;
			}
		}	
	}
	
	/**
	 * Mode 1 ends a positive half-wave once a sample falls below a quarter of its peak (peak 8000
	 * gives -2000); mode 0 ends it at the zero crossing.
	 */
	private static int thresholdFor(short peak, int mode){
		switch(mode){
		case 1:
			return -peak/4;
		default:
			return 0;
		}
	}
	
	/**
	 * Returns the start index of the first train of more than 10 valid cycles, trying narrow
	 * widths first and then wide ones; a result of zero or less means neither was found.
	 */
	public static int scanForCycles(short[] samples, int start, int end)
	{
		int RES_POSITIVE = scanPulseTrain(samples, start, end, 0);
		if(RES_POSITIVE > 0){
			return RES_POSITIVE;
		}else{
			return scanPulseTrain(samples, start, end, 1);
		}
	}
	
	/**
	 * On failure returns -1 minus the count of strong half-waves seen, so the result is always
	 * negative and more negative when there was more signal. samples[0] is read, so an empty array
	 * throws.
	 */
	public static int scanPulseTrain(short[] samples, int start, int end, int mode)
	{
		short peak0 = samples[0];
		int miniCycleCount=0; 
        int waveWidth = 0;
        int index = start;
        while (index < end) {
            if (samples[index] > highThreshold || samples[index] < lowThreshold) {
                short peak = samples[index];
                waveWidth = 0;
                int cycleCount = 0;
                int halfPeak = 0;
                int halfNegPeak = 0;
                int startAt = index;
                while (index < end) {
                    if (peak > 0) {
                        if (samples[index] < 0) {
                            if (peak > highThreshold) {
                                miniCycleCount++;
                            }                                    

                            // Each accepted half-wave must be more than half as tall as the
                            // previous one of the same sign, which rejects a train that is
                            // decaying.
                            if (waveWidth >= widthRanges[mode][0] && waveWidth <= widthRanges[mode][1] && peak > highThreshold && peak > halfPeak){
                                halfPeak = peak / 2;
                                peak = samples[index];
                                cycleCount++;
                                waveWidth = 0;
                            }
                            else
                            {
                                break;
                            }
                        } else {
                            if (peak < samples[index]) {
                                peak = samples[index];
                            }
                            waveWidth++;
                        }
                    }
                    else
                    {
                        if (samples[index] > 0) {
                            if (peak < lowThreshold) {
                                miniCycleCount++;
                            }
                            if (waveWidth >= widthRanges[mode][0] && waveWidth <= widthRanges[mode][1] && peak < lowThreshold && peak < halfNegPeak){
                                halfNegPeak = peak / 2;
                                peak = samples[index];
                                cycleCount++;
                                waveWidth = 0;
                            } 
                            else
                            {
                                break;
                            }
                        } else {
                            if (peak > samples[index]) {
                                peak = samples[index];
                            }
                            waveWidth++;
                        }
                    }
                    index++;
                    if (cycleCount > 10) //Reach Train End
                    {
                        return startAt;
                    }
                }
                // resume scanning after the sample that ended the train
                index++;
            } else {                        
                index++;
            }
        }
		// With no strong half-waves this is -1, so a caller can tell "nothing" from "noise
		// present".
		return 0-1-miniCycleCount;
	}
	
	/**
	 * Turns the summed half-wave widths of the preamble into bit timing; waveWidth is the total,
	 * so waveWidth/count is one half-bit. Integer division runs before Math.round, so it has no
	 * effect: total 250 over 50 gives half 5, cycle 10, cycleMin 8, cycleMax 13, halfMin 3,
	 * halfMax 7.
	 */
	private static CycleTiming buildTiming(int startIndex, int waveWidth, int count, int mode){
		CycleTiming result = new CycleTiming();
		result.mode = mode;
		result.startIndex = startIndex;
		result.cycle = Math.round(2*waveWidth/count);
		result.half = Math.round(waveWidth/count);
		result.cycleMin = (int)(Math.ceil((0.75*2*waveWidth)/count));
		result.cycleMax = (int)(Math.ceil((1.3*2*waveWidth)/count));
		result.halfMin = (int)(Math.floor((0.7*waveWidth)/count));
		result.halfMax = (int)(Math.floor((1.4*waveWidth)/count));
		if(debug){
			System.out.printf("cycle=%d, min=%d, max=%d, minHalf=%d, maxHalf=%d\n", 
					result.cycle, result.cycleMin, result.cycleMax, result.halfMin, result.halfMax);
		}
		return result;
	}
	
	/**
	 * Finds a run of at least 20 equal-width half-waves (the zero preamble) followed by one wider
	 * half-wave, and returns timing that starts the data halfway into that wider wave. Returns
	 * null when no such run exists before end.
	 */
	private static CycleTiming findCycle(short[] samples, int start, int end, int mode, int modeRange) {
        int startAt, waveWidth, cycleCount = 0, result = 0, dataStartAt=0;
        int halfPeak = 0, halfNegPeak = 0;
        short peak;

        int index = start;
        while (index < end) {
            if (samples[index] > highThreshold || samples[index] < lowThreshold) {                    
                startAt = index;
                peak = samples[index];
                waveWidth = 0;
                cycleCount = 0;
                halfPeak = 0;
                halfNegPeak = 0;
                result = 0;
                while (index < end) {
                    if (peak > 0) {
                        if (samples[index] >= thresholdFor(peak, mode)) {
                            if (peak < samples[index]) {
                                peak = samples[index];
                            }
                        } else {
                            if(debug){
                            	System.out.printf("waveWidth=%d, waveCount=%d, index=%d, peak=%d\n",waveWidth, cycleCount, index, peak);
                            }
                            if(waveWidth >= widthRanges[modeRange][0] && waveWidth <= widthRanges[modeRange][1] && peak > highThreshold && peak > halfPeak){
                                halfPeak = peak / 2;
                                cycleCount++;
                                result += waveWidth;
                                // More than 8000 cycles is taken as noise rather than preamble,
                                // and the train is dropped.
                                if(+cycleCount > 8000 ){
                                	if(debug) System.out.println("Too Long Pre cycles!");
                                	break;
                                }
                                peak = samples[index];
                                waveWidth = 0;
                            }else {                                		
                            	if(waveWidth > widthRanges[modeRange][1] && cycleCount >= 20 && peak > highThreshold){
                            		// The first data bit starts inside the long half-wave, so the
                            		// midpoint is used as the data start.
                            		dataStartAt = index - (waveWidth>>1);
                            		if(debug){
                            			System.out.printf("startAt=%d, dataStartAt=%d, waveCount=%d\n", startAt, dataStartAt, cycleCount);
                            		}
                            		return buildTiming(dataStartAt, result, cycleCount, modeRange);                            		
                            	}                             	
                            	if(debug){
                                	System.out.printf("invalid wave, index=%d, waveWidth=%d, peak=%d\n", index, waveWidth, peak);
                                }
                                break;
                            }
                        }
                    } else
                    {
                        if (samples[index] <= thresholdFor(peak, mode)) {
                            if (peak > samples[index]) {
                                peak = samples[index];
                            }
                        }  else {
                            if(debug){
                            	System.out.printf("waveWidth=%d, waveCount=%d, index=%d, peak=%d\n",waveWidth, cycleCount, index, peak);
                            }
                            if (waveWidth >= widthRanges[modeRange][0] && waveWidth <= widthRanges[modeRange][1] && peak < lowThreshold && peak < halfNegPeak){
                                halfNegPeak = (peak / 2);
                                cycleCount++;
                                result += waveWidth;
                                if(+cycleCount > 8000) {
                                	if(debug) System.out.println("Too Long Pre cycles!");
                                	break;
                                }
                                peak = samples[index];
                                waveWidth = 0;
                            } else {
                            	if(waveWidth > widthRanges[modeRange][1] && cycleCount >= 20 && peak < lowThreshold){
                            		dataStartAt = index - (waveWidth>>1);
                            		if(debug){
                            			System.out.printf("startAt=%d, dataStartAt=%d, waveCount=%d\n", startAt, dataStartAt, cycleCount);
                            		}
                            		return buildTiming(dataStartAt, result, cycleCount, modeRange);
                            	}
                            	if(debug){
                            		System.out.printf("invalid wave, index=%d, waveWidth=%d, peak=%d\n", index, waveWidth, peak);
                    			}
                            	break;
                            }
                        }
                    }
                    waveWidth++;
                    index++;                         
                }
                // resume scanning after the sample that ended the train
                index++;
            } else {                        
                index++;
            }
        }   
		return null;
    }
	
	/**
	 * Tries the zero-crossing edge rule first and falls back to the quarter-peak rule when no
	 * valid frame came out.
	 */
	public static DecodeResult decodeManchester(short[] wave, int end) {
		DecodeResult result = decodeWithMode(wave, end, 0);
		if(result == null || result.getStatus() != 0){
			return decodeWithMode(wave, end, 1);
		}
		return result;		
	}

	/**
	 * Packs a bit stream of 8 data bits plus one parity bit per byte into rawFrame. The frame must
	 * read 0xA5, a 16-bit length in bytes 1-2, payload, CRC8 over bytes 1..2+len, then 0x5A.
	 * Shorter than 33 bits fails early.
	 */
	private static void parseFrame(DecodeResult result, byte[] out, int size, int mode){
		int len = (size - 5) / 9; // 9 bits per byte: 8 data bits and a parity bit
        byte[] rawFrame = new byte[len];
        if(size <= 32){
        	result.setStatus(/*DECODE_TRACK_TOO_SHORT*/-3);
            return;
        }
		int eight = 0;
		int bitMask = 0x80;
		int allOne = 0;
		int errorCount = 0;
		int sentLen = 0;
		boolean invertSign = false;
		for (int i = 0; i < size && eight < len; i++) {
            if (bitMask == 0) {
                // a first byte read as 0x5A means the wave polarity is inverted
                if(eight == 0 && rawFrame[0] == (byte)0x5a && out[i] != (allOne % 2)){
                	invertSign = true;
                }
                // Parity bit equals the parity of the number of one bits, i.e. even parity over
                // all nine bits.
                int flag = allOne % 2;
                if(invertSign){
                	flag ^= 1;
                	rawFrame[eight] ^= 0xff;
                }
                if (out[i] != flag) {//Check the parity bit
                    errorCount++;
                }
                // The length is taken only while no parity error has been seen, so a corrupt
                // header leaves sentLen at 0.
                if(eight == 2 && errorCount == 0){
                	sentLen = ((rawFrame[1] & 0xff) << 8)|(rawFrame[2] & 0xff);
                }
                eight++;
                bitMask = 0x80;
                allOne = 0;
            } else {
                if (out[i] == 1) {
                    rawFrame[eight] |= bitMask;
                    allOne++;
                }
                bitMask >>= 1;
            }
        }
		if(debug){
			for(int i=0; i< rawFrame.length; i++){
				System.out.printf("%02X", rawFrame[i]);
			}
			System.out.println();
			System.out.printf("\nCheck Error Bytes:%d\n", errorCount);
		}
		if(rawFrame.length < 3){
			result.setStatus(/*DECODE_HEAD_TAIL_FAILED*/-3);
			return;
		}
		if(rawFrame[0] != (byte)0xa5){
			result.setStatus(/*DECODE_HEAD_TAIL_FAILED*/-3);
			return;
		}
		// Header, length, CRC and tail take 5 bytes, so len 10 needs at least 15 decoded bytes.
		if(rawFrame.length - 5 < sentLen){
			result.setStatus(/*DECODE_TOO_SHORT*/-4);
			return;
		}
		if(rawFrame[4 + sentLen]!= (byte)0x5a){
			result.setStatus(/*DECODE_HEAD_TAIL_FAILED*/-4);
			return;
		}
		if(errorCount>0){
			result.setStatus(/*DECODE_CHECKBIT_FAILED*/-2);
			return;
		}
		if(Crc8.crc8(rawFrame, 1, 3 + sentLen) != rawFrame[3+sentLen]){
			result.setStatus(/*DECODE_CRC_ERROR*/-2);
			return;
		}
		// The first good frame fixes which mode range produced it.
		if(result.getFrameCount()==0){
			result.mode = mode;
		}
		result.addFrame(rawFrame);
	}
	
	/**
	 * Walks back from end over at most 500 samples; returns -1 if more than three consecutive
	 * strong half-waves of width 3..52 appear, otherwise end.
	 */
	static int validateTail(short[] samples, int start, int end) {
		int signFlag = 500;
		short peak = samples[end-1];
		int cycleWidth = 0;
		int pulseCount = 0;
		int index = end-1;
		while (index >= start && signFlag>0)
        {
            if (peak >= 0)
            {
                if (samples[index] < 0)
                {
                    if (cycleWidth < 3 || cycleWidth > 52 || peak <= highThreshold){
                        pulseCount = 0;
                    } else{
                        pulseCount++;
                    }
                    peak = samples[index];
                    cycleWidth = 0;
                }
                else
                {
                    if (peak < samples[index]){
                        peak = samples[index];
                    }
                }
            }
            else
            {
                if (samples[index] > 0)
                {
                    if (cycleWidth < 3 || cycleWidth > 52 || peak >= lowThreshold){
                        pulseCount = 0;
                    } else{
                        pulseCount++;
                    }                            
                    peak = samples[index];
                    cycleWidth = 0;
                }
                else
                {
                    if (peak > samples[index]){
                        peak = samples[index];
                    }
                }
            }
            if (pulseCount > 3)
            {
                return -1;
            } 
            cycleWidth++;
            index--;
            signFlag--;
        }
		return end;	
	}
		
    /**
     * Decodes up to three frames, each located by its own preamble, and collects them into one
     * result. The result keeps success once any frame passed.
     */
    private static DecodeResult decodeWithMode(short[] wave, int end, int mode) {
        DecodeResult result = new DecodeResult(0);
        int start = 0;
        int waveWidth; 
        int loopCount = 0, modeRange = 0;    
        do{        	
        	if(debug){
        		System.out.printf("Loop=%d, start At %d and end at %d\n", loopCount, start, end);
        	}
	        CycleTiming timing  = findCycle(wave, start, end, mode, modeRange);
	        if(timing == null){
	        	// A fresh result has status -1, so on every pass without a frame the wider width
	        	// range is retried.
	        	if(result.getStatus() != 0){
	        		if(modeRange==0){
		        		timing = findCycle(wave, start, end, mode, modeRange+1);
		        	}
	        	}	        		
	        }
	        if(timing == null){
	        	break;
	        }
	        modeRange = timing.mode;
	        start = timing.startIndex;
	        int cycle = timing.cycle;
	        int half = timing.half;
	        int halfMin = timing.halfMin;
	        int halfMax = timing.halfMax;
	        int cycleMin = timing.cycleMin;
	        int cycleMax = timing.cycleMax;
	        if(debug){
	        	System.out.printf("startAt=%d, cycle=%d(%d~%d), half=%d(%d~%d)\n",
	        		start, cycle, cycleMin, cycleMax, half, halfMin, halfMax);
	        }
	        byte[] out = new byte[1600];
	        short peak = wave[start]; 
	        boolean firstEdge = true;
	        // s == 1: waiting for a half-width edge, s == 2: waiting for a cycle-width edge
            int s=1, k=0;
            waveWidth = 0;
            while (start < end){
                int bit;
                if (peak >= 0) {
                    if (wave[start] >= thresholdFor(peak, mode)) {
                        if (peak < wave[start]){
                            peak = wave[start];
                        }
                        waveWidth++;
                        start++;
                        continue;
                    }
                    // The first edge may be weak because peak was seeded from the data start
                    // sample rather than a measured peak.
                    if (waveWidth < halfMin || waveWidth > cycleMax || (peak < highThreshold && !firstEdge)) {
                    	if(debug){
                    		System.out.printf("无效下降边沿, index=%d, waveWidth=%d\n", start, waveWidth);
                    	}
                    	break;
                    }
                    bit = 1;
                }
                else
                {
                    if (wave[start] <= thresholdFor(peak, mode)) {
                        if (peak > wave[start]){
                            peak = wave[start];
                        }
                        waveWidth++;
                        start++;
                        continue;
                    }
                    if (waveWidth < halfMin || waveWidth > cycleMax || (peak > lowThreshold && !firstEdge)) {
                    	if(debug){
                    		System.out.printf("无效上升边沿, index=%d, waveWidth=%d\n", start, waveWidth);
                    	}
                    	break;
                    }
                    bit = 0;
                }
                if(debug) System.out.printf("status=%d, waveWidth=%d, index=%d\n", s, waveWidth, start);
                // A full-width interval carries one bit; two half-width intervals carry one bit,
                // recorded on the first and skipped on the second.
                if (s == 1) {
                	if(waveWidth < halfMin || waveWidth > halfMax+1){
                		if(debug) System.out.printf("WAITING_HALF, index=%d, waveWidth=%d\n", start, waveWidth);
                		break;
                	}
                	out[k++] = (byte) bit;
                	// Out holds 1600 bits; decoding stops rather than overflow.
                	if(k >= 1600){
                		if(debug) System.out.printf("Buffer Overflow\n");
                		break;
                	}
                	s = 2;
                } else if (s == 2) {
                	boolean isClosetoHalf = Math.abs(waveWidth-half) < Math.abs(waveWidth-cycle);
                	if(waveWidth < halfMin || waveWidth > cycleMax+2){
                		if(debug) System.out.printf("WAITING_CYCLE, index=%d, waveWidth=%d\n", start, waveWidth);
                		break;
                	}
                	if (isClosetoHalf) {
                		s = 1;
                	}else{
                		out[k++] = (byte) bit;
                		if(k >= 1600){
                			if(debug) System.out.printf("Buffer Overflow\n");
                			break;
                		}
                		s = 2;
                	}
                }
                // The sample that crossed belongs to the new half-wave, so the new width starts at
                // 1.
                peak = wave[start];
                waveWidth = 1;
                firstEdge = false;
                start++; 
            }
            if(debug){
        		System.out.printf("end at %d\n", start);
        		for(int i=0; i< k; i++){
        			System.out.printf("%d", out[i]);
        		}
        		System.out.println();
        	}
            parseFrame(result, out, k, timing.mode);
            if(debug){
				System.out.printf("ProcessManchesterResult %s\n", result.getStatus()==0?"Success":"Error");
			}
            loopCount ++;
            // Skips ahead so the next pass does not find the same preamble; stops after three
            // passes or within 1000 samples of end.
            start += 100;
        }while(!(loopCount >= 3 || start <= 0 || start >= end - 1000));
		return result;		
	}
}
