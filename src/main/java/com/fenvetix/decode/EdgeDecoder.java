/*
 * Decodes swings like ByteDecoder, but only accepts half-cycles longer than minCycle and shorter
 * than maxCycle samples. Bits are stored only from the first long half-cycle on, so short ones
 * before it are dropped.
 */
package com.fenvetix.decode;

import com.fenvetix.decoder.config.DecodeParams;

public class EdgeDecoder extends ByteDecoder {

	/**
	 * Stays set after the first long half-cycle until a restart or loadParams, so every later
	 * swing is written: 1 if short, 0 if long.
	 */
	protected boolean pendingBit = false;

	@Override
	public void loadParams(DecodeParams deParams) {
		super.loadParams(deParams);
		pendingBit = false;        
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
			byte nBitIndex = 0;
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
					if (nOutCount >=minBits){
						ret = 2;
						break;
					}
					else{
						ret = 0;
						pendingBit = false;
						nOutCount = 0;
					}
				}     		   
				
			}
			/* 此周期计数结束 */
			if (flag0) {
				if (nOutCount >= decodeBuffer.getBits().length) {
					ret = 3;
					break;
				}
				// An out-of-range half-cycle ends the frame if minBits bits were collected,
				// breaking without advancing pos. Otherwise the frame restarts, and ret 0 sends
				// process back to preamble search.
				if (cycleCount > minCycle && cycleCount < maxCycle) {
					if (cycleCount <= upperThreshold) {
						nBitIndex = 1;
					} else {						
						pendingBit = true;
					}
				}else{
					if (nOutCount >= minBits) {
						ret = 2;
						break;
					} else {
						pendingBit = false;
						ret = 0;
						nOutCount = 0;
						clearCounters();
						pos++;
						continue;
					}
				}
				if (pendingBit) {
					outbytes[nOutCount] = nBitIndex;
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

}
