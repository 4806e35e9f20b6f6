/*
 * Decodes pulse trains by timing the gap between the ends of pulses. A sample at or above
 * highBound arms a pulse, and a drop of more than 15000 below the last such sample ends it. The
 * sample count since the previous pulse end then gives a 1 if short or a 0 if long, and a count
 * outside minCycle and maxCycle ends or restarts the frame.
 */
package com.fenvetix.decode;

import com.fenvetix.decoder.config.DecodeParams;

public class PulseDecoder extends ByteDecoder {

	protected boolean pulseActive = false;
	/**
	 * Only the first pulse after loadParams serves as the timing reference; restarts inside
	 * decodeBits do not set this again.
	 */
	protected boolean firstPulse = true;
	protected int lastPeak = 0;
	protected int minGap = 0;
	@Override	
	public void loadParams(DecodeParams deParams) {
		super.loadParams(deParams);
		minGap = deParams.getMinCycle();
		pulseActive = false;
		firstPulse = true;
		lastPeak = 0;
	}
    @Override
	public int decodeBits(DecodeBuffer decodeBuffer) {
		byte []outbytes = decodeBuffer.getBits();
		short []samples  = decodeBuffer.getSamples();
		int pos = decodeBuffer.getPos();
		int nOutCount = decodeBuffer.getBitCount();
		int nResult = 1;

        int sample;

	    while (pos < decodeBuffer.getLimit() && 1 == nResult) {
	    	sample = samples[pos];
	    	if(pulseActive && lastPeak - sample > 15000) {
	    		if(firstPulse) {
	    			firstPulse = false;
	    		} else {
	    			if (nOutCount >= decodeBuffer.getBits().length) {
	    				nResult = 3;
	    				break;
	    			}
	    			if (cycleCount <=minCycle || cycleCount >= maxCycle){
	    				if (nOutCount >=minBits){
	    					nResult = 2;
	    					break;
	    				}
	    				else{
	    					nResult = 0;
	    					nOutCount = 0;
	    				}
	    			}
	    			else{	   					

	    				if (cycleCount <= upperThreshold) {
	  
	    					outbytes[nOutCount] = 1;
	    					nOutCount ++;
	    				} else {
	   					
	    					outbytes[nOutCount] = 0;
	    					nOutCount ++;
	    				}
	    			}

	    		}
	    		pulseActive = false;
	    		clearCounters();
	    	}
	    	// A pulse can be armed only after minGap samples have passed since the last pulse end,
	    	// and lastPeak follows each high sample after that.
	    	if((cycleCount >= minGap) && (sample >= highBound)) {
	    			pulseActive = true;
	    			lastPeak = sample;
	        }
	        cycleCount++;

	        // If no pulse ends within maxInvalidCycles samples, the frame ends, or it restarts
	        // when there are too few bits.
	        if (cycleCount > maxInvalidCycles) {
	        	if (nOutCount >= minBits) {
	        		nResult = 2;
	        		break;
	        	}
	        	else {
	        		nResult = 0;
	        		nOutCount = 0;
	        	}
	        }
	        pos++;
	    }
	    decodeBuffer.setBitCount(nOutCount);
		decodeBuffer.setOutPos(nOutCount);
		decodeBuffer.setPos(pos);
	    return nResult ;
	}
}
