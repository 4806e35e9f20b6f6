/*
 * Turns swings of the signal across the tolerance band into bits and then into bytes. decodeBits
 * times each swing and throws away swings that are too short. decodeDigits then packs the bits
 * into bytes, where a 1 takes up two bit slots. The step machine and the thresholds come from
 * ToneDecoder, and configure runs loadParams first so that the cycle limits are set.
 */
package com.fenvetix.decode;

import android.util.Log;

import com.fenvetix.decoder.config.DecodeParams;

public class ByteDecoder extends ToneDecoder {
	/**
	 * A half-cycle of this many samples or fewer restarts the frame; maxCycle is loaded here for
	 * subclasses.
	 */
	protected int minCycle = 0;
	protected int maxCycle = 0;
	protected final int BITS_PER_BYTE = 8;
	
	@Override
	public void loadParams(DecodeParams deParams) {
		super.loadParams(deParams);
		minCycle = deParams.getMinCycle();
		maxCycle = deParams.getMaxCycle();
	}
	
	@Override
	public int decodeBits(DecodeBuffer decodeBuffer) {
		byte []outbytes = decodeBuffer.getBits();
		short []samples  = decodeBuffer.getSamples();
		int pos = decodeBuffer.getPos();
		int nOutCount = decodeBuffer.getBitCount();
		int ret = 1;
		
		while (pos < decodeBuffer.getLimit() && 1 == ret) {
			int sample = samples[pos];
			boolean flag0 = false;
			cycleCount++;
			/* 不在阈值内 */
			if (!(sample >= this.lowBound && sample <= this.highBound)){
					invalidCycleCount = 0;
					/* 在上升沿 */
					if (direction > 0) {
						/* 下降沿 */
						if (sample < this.lowBound) {
							direction = -1;
							flag0 = true;
						}
					} else { /* 在下降沿 */
							 /* 上升沿 */
						if (sample > this.highBound) {
							direction = 1;
							flag0 = true;
						}
					}
			} else { /* 在阈值内 */
				invalidCycleCount++;
				if (invalidCycleCount >= maxInvalidCycles) {
					if (nOutCount >= minBits) {
						ret = 2;
						break;
					} else {
						ret = 0;
						nOutCount = 0;
					}
				}
			}
			/* 此周期计数结束 */
			if (flag0) {
				if (nOutCount >= decodeBuffer.getBits().length) {
					ret = 3;
					Log.e("Decode","");
					break;
				}
				/* Too short a cycle restarts the frame */
				if (cycleCount <=minCycle){
					// Setting ret to 0 ends the loop after this sample, with the bit count
					// cleared, so process goes back to preamble search.
					ret = 0;
					nOutCount = 0;
				} else if (cycleCount <= upperThreshold) {
					outbytes[nOutCount] = 1;
					nOutCount ++;
				} else {
					outbytes[nOutCount] = 0;
					nOutCount ++;
				}
				clearCounters();
			}
			pos++;
		}
		decodeBuffer.setBitCount(nOutCount);
		decodeBuffer.setOutPos(nOutCount);
		decodeBuffer.setPos(pos);
		return ret;
	}
	
	@Override
	public int decodeDigits(DecodeBuffer decodeBuffer) {
		byte []in = decodeBuffer.getBits();
		byte []out = decodeBuffer.getOutBits();
		
		/* skip sync marks */
		int nPos = 20;
		int nOutPos = 0;
		byte bTmp = 0;
		/* bits still missing in the current byte */
		int nBitCount = BITS_PER_BYTE;
		
		// Bytes begin at the first 1 past the skipped region; if there is none, nPos reaches the
		// bit count and no byte is produced.
		while (nPos < decodeBuffer.getBitCount() && in[nPos] != 1) {
			nPos++;
		}

		while (nPos < decodeBuffer.getBitCount()) {
			// A 1 sets the next bit from the top and skips two slots; a 0 skips one. For example,
			// slots 1,1,0,0,1,1,0,0,0,0 give bits 1,0,0,1,0,0,0,0, which is 0x90.
			if (in[nPos] == 1) {
				nBitCount--;
				bTmp |= (byte) (1 << nBitCount);
				nPos += 2; // 0110 或者1010
			} else {
				nBitCount--;
				nPos++;
			}
			if (nBitCount <= 0) {
				out[nOutPos] = bTmp;
				nOutPos++;
				if (nOutPos >= out.length) {
					Log.e("Decode","");
					break;
				}
				bTmp = 0;
				nBitCount = BITS_PER_BYTE;
			}
		}
		// A trailing partial byte is dropped; 5 and 4 are the step values that process treats as
		// complete and as error.
		decodeBuffer.setOutLen(nOutPos);
		return nOutPos > 0 ? 5 : 4;
	}
	
}
