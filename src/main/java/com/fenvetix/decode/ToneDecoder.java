/*
 * Decodes a tone signal in three stages: finding its start, timing its half-cycles into bits, and
 * matching bit groups against CODE_TABLE to build bytes. process drives a step machine.
 * findPreamble waits for the first sample outside the tolerance band. decodeBits counts the
 * samples between swings across the band, writing a 1 for a short swing and a 0 for a long one.
 * decodeDigits turns the collected bits into bytes. Each stage's return value becomes the next
 * step, and the stages share the buffer's position and bit count plus counters held in fields, so
 * a frame can span several process calls.
 */
package com.fenvetix.decode;

import com.fenvetix.decoder.config.DecodeParams;
import com.fenvetix.decoder.util.ByteUtils;

public class ToneDecoder extends AbstractDecoder{

	/* 基本参数 */
	protected int center;
	/**
	 * Half-width of the band around center; samples inside it count as no signal.
	 */
	protected int tolerance;
	protected int lowBound;
	protected int highBound;
	protected int maxInvalidCycles;
	protected int minBits;
	protected int zeroRun;

	/**
	 * Longest half-cycle, in samples, that is read as a 1.
	 */
	protected int upperThreshold;
	protected int lowerThreshold;
	private float sampleRate = 4800;
	/* 监测变量 */
	protected int cycleCount;
	protected int invalidCycleCount;
	
	
	
	/* 状态 */
	protected final int STEP_IDLE = 0;
	protected final int STEP_SYNC = 1;
	protected final int STEP_DECODE = 2;
	protected final int STEP_DONE = 3;
	protected final int STEP_ERROR = 4;
	protected final int STEP_MAX = 5;
	protected int step = STEP_IDLE;
	
	/* 常量 */
	protected final byte BIT_ZERO = 0;
	protected final byte BIT_ONE = 1;
	/**
	 * The side of the band the signal was last on: 1 above, -1 below, or 0 before any swing, which
	 * decodeBits treats like below.
	 */
	protected int direction = 0;
	protected final int  startOffset = 0;
	
	/**
	 * The entry index is the nibble value. decodeDigits tries the entries in index order and takes
	 * the first one that matches the start of its window, and entry 0 also serves as the sync
	 * pattern.
	 */
	protected final byte[][] CODE_TABLE = {
		/* 0 */ {1, 0, 0, 0, 0},
		/* 1 */ {0, 0, 0, 0, 1},
		/* 2 */ {0, 0, 0, 1, 0},
		/* 3 */ {1, 0, 0, 1, 1, 1, 1},
		/* 4 */ {0, 0, 1, 0, 0},
		/* 5 */ {1, 0, 1, 1, 0, 1, 1},
		/* 6 */ {1, 0, 1, 1, 1, 1, 0},
		/* 7 */ {0, 0, 1, 1, 1, 1, 1},
		/* 8 */ {0, 1, 0, 0, 0},
		/* 9 */ {1, 1, 1, 0, 0, 1, 1},
		/* A */ {1, 1, 1, 0, 1, 1, 0},
		/* B */ {0, 1, 0, 1, 1, 1, 1},
		/* C */ {1, 1, 1, 1, 1, 0, 0},
		/* D */ {0, 1, 1, 1, 0, 1, 1},
		/* E */ {0, 1, 1, 1, 1, 1, 0},
		/* F */ {1, 1, 1, 1, 1, 1, 1, 1, 1}
	};
	
	/**
	 * The value given becomes the tolerance, and center is fixed at 0, so the band is symmetric
	 * around zero.
	 */
	protected void setCenter(short uTonecenter) {
		zeroRun = 0;
		center = 0;
		tolerance = uTonecenter;
	}
	
    protected void clearCounters() {
        cycleCount = 0;
        invalidCycleCount = 0;
    }
	
	public void loadParams(DecodeParams deParams) {
		direction = 0;
		setCenter((short)deParams.getTolerance());
		lowBound = (center - tolerance);
		highBound = (center + tolerance);
		sampleRate = deParams.getSampleRate();
		minBits = deParams.getMinBits();
		maxInvalidCycles = deParams.getMaxInvalidCycles();
		step = STEP_IDLE;
		
		// For example, a sample frequency of 44100 and a rate of 4800 give 9.1875 samples per
		// half-cycle; with an offset of 1/2, upperThreshold is (int)13.78 = 13.
		float sampleLength = deParams.getSampleFrequency()/sampleRate;
		float sampleLengthOffset = sampleLength*deParams.getOffsetNumerator()/deParams.getOffsetDenominator();
		upperThreshold = (int)(sampleLength + sampleLengthOffset);
		lowerThreshold = (int)(sampleLength - sampleLengthOffset);
	}
	
	
	public int findPreamble(DecodeBuffer decodeBuffer) {
		short []samples  = decodeBuffer.getSamples();		
		int pos = decodeBuffer.getPos();
		int ret = 0;
		while ( pos < decodeBuffer.getLimit()) {
			// Stops on the first out-of-band sample without advancing pos, so decodeBits starts
			// counting on that same sample; returns 0 if the chunk ends first.
			if (!(samples[pos] >= lowBound && samples[pos] <= highBound)) {
				/* 上升沿, 以后通过这个来检测 */
				if (samples[pos] > highBound) {
					direction = 1;
					/* 下降沿 */
				} else { 
					direction = -1;
				}
				clearCounters();
				decodeBuffer.setBitCount(0);
				decodeBuffer.setOutPos(0);
				ret = 1;
				break;
			}
			pos++;
		}		
		decodeBuffer.setPos(pos);
		return ret;
	}
	
	public int decodeBits(DecodeBuffer decodeBuffer) {
		byte []bits = decodeBuffer.getBits();
		short []samples  = decodeBuffer.getSamples();
		int pos = decodeBuffer.getPos();
		int ncount = decodeBuffer.getBitCount();
		int ret = 1;
		
		while (pos < decodeBuffer.getLimit() && 1 == ret) {
			int sample = samples[pos];
			boolean flag = false;
			cycleCount++;
			/* 不在阈值内 */
			if (!(sample >= lowBound && sample <= highBound)) {
				// Out-of-band sample: the stay inside the band ends, and a bit boundary occurs
				// only when the sample lies beyond the bound opposite to direction.
				invalidCycleCount = 0;
				/* 在上升沿 */
				if (direction > 0) {
					/* 下降沿 */
					if (sample < lowBound) {
						direction = -1;
						flag = true;
					}
				} else { /* 在下降沿 */
					/* 上升沿 */
					if (sample > highBound) {
						direction = 1;
						flag = true;
					}
				}				
			} else { /* 在阈值内 */
				invalidCycleCount++;
				// A long stay inside the band ends the frame. With at least minBits bits it
				// finishes with 2; otherwise the bits are dropped and ret 0 sends process back to
				// preamble search.
				if (invalidCycleCount >= maxInvalidCycles) {
					if (ncount >= minBits) {
						ret = 2;
						break;
					} else {
						ret = 0;
						ncount = 0;
					}
				}
			}
			/* 此周期计数结束 */
			if (flag) {
				// A full bit array stops with 3, and process still decodes those bits.
				if (ncount >= decodeBuffer.getBits().length) {
					ret = 3;
					break;
				}
				// For example, with upperThreshold 13, a swing after 9 samples gives 1 and one
				// after 18 gives 0.
				if (cycleCount <= upperThreshold) {
					bits[ncount] = BIT_ONE;
					ncount++;
					
				} else {
					bits[ncount] = BIT_ZERO;
					ncount++;
				}
				clearCounters();				
			}
			pos++;
			
		}		
		decodeBuffer.setBitCount(ncount);
		decodeBuffer.setOutPos(ncount);
		decodeBuffer.setPos(pos);
		return ret;
	}
	
	public int decodeDigits(DecodeBuffer decodeBuffer) {
		
        int rhythm;
        byte nibble = 0;
        byte []in = decodeBuffer.getBits();
        byte []out = decodeBuffer.getOutBits();
        byte[]  nibbleBuf = new byte [10];
        int bitsUsedInNibblebuf = 0;
        int nnibble = 0;
        int nout = 0;
        int npos = 0;
        int ret = 5;
        
        int z;
        byte []code = CODE_TABLE[0];
        int      codeLen = code.length;
        // Skips ten sync-pattern lengths, finds the first sync pattern, then steps over its
        // repeats, each followed by one separator bit.
        npos = startOffset + 10*codeLen;
        
        while (npos+codeLen <= decodeBuffer.getBitCount() && !ByteUtils.regionMatches(in, npos, code, codeLen))
            npos++;
        while (npos+codeLen <= decodeBuffer.getBitCount() && ByteUtils.regionMatches(in, npos, code, codeLen)) {
            npos += codeLen + 1;
        }
              
        while (npos < decodeBuffer.getBitCount()) {
            // Gathers up to ten bits, or fewer at the end of input, into a window that is matched
            // against the table.
            nibbleBuf[bitsUsedInNibblebuf] = in[npos + bitsUsedInNibblebuf];
            bitsUsedInNibblebuf++;
            if (bitsUsedInNibblebuf == 10 || npos + bitsUsedInNibblebuf >= decodeBuffer.getBitCount()) {
                rhythm = 255;
                z = 0;
                while (z <= 0xF) {
                    code = CODE_TABLE[z];
                    codeLen = code.length;
                    if (bitsUsedInNibblebuf >= codeLen && ByteUtils.regionMatches(nibbleBuf, 0, code, codeLen)) {
                        rhythm = (byte)z;
                        break;
                    }
                    z++;
                }
                // If no entry matches, decoding stops with 4, which process reports as an error
                // even if some bytes were already produced.
                if (rhythm == 255){ 
                	ret = 4;
                	break;
                }
                // Skips the matched code plus one separator bit.
                npos += codeLen + 1;

                nnibble++;
                /* 先低四位, 后高四位 */
                if ((nnibble & 1) == 1) {
                	nibble = (byte)rhythm;
                	bitsUsedInNibblebuf = 0;
                	continue;
                }
                // A full output array stops decoding; the bytes already written are kept.
                if (nout >= out.length) {
                	break;
                }
                // For example, symbols 3 then 5 give 0x53; an unpaired last symbol is dropped.
                nibble = (byte)((byte)(rhythm << 4) | nibble);
                out[nout] = nibble;
                nout++;
                bitsUsedInNibblebuf = 0;
            }
        }
        decodeBuffer.setOutLen(nout);
        return (nout <= 0 ? 4 : ret);
	}
	
	@Override
	public void configure(DecodeParams params) {
		state = DecodeState.DECODE_IDLE;
		loadParams(params);
	}

	@Override
	public DecodeState process(DecodeBuffer decodeBuffer) {
		// Runs the idle and sync stages until the chunk is used up or decodeBits returns 2 or 3.
		while(decodeBuffer.getPos() < decodeBuffer.getLimit()) {			
           if (step >= STEP_DECODE)
               break;
           switch (step) {
               case STEP_IDLE:
                   state = DecodeState.DECODE_IDLE;
                   step   = findPreamble(decodeBuffer);
                 break;            
               case STEP_SYNC:
            	   state  = DecodeState.DECODE_DECODING;
            	   step = decodeBits(decodeBuffer);
               	 break;
               default:
            	   break;
           }
		}
		
		/* 译码 */
		if (step >= STEP_DECODE) {
			step = decodeDigits(decodeBuffer);
			if (step  > STEP_ERROR)
				state =  DecodeState.DECODE_COMPLETE;
			else
				state = DecodeState.DECODE_ERROR;
		}
		
		return state;
	}
}
