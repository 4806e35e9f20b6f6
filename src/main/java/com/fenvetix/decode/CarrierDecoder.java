/*
 * Decodes a carrier by measuring how long the signal stays on one side of center, using two
 * SampleBuffers. mainBuffer holds the current run, and tmpBuffer collects samples of the opposite
 * sign. Once tmpBuffer holds more than minBufferLen samples, the run in mainBuffer becomes a bit
 * based on its length, and tmpBuffer becomes the new run. Shorter opposite stretches are folded
 * back into mainBuffer as noise. findPreamble locks onto a first long run with the same buffering,
 * and decodeBits relies on the trend it leaves in mainBuffer.
 */
package com.fenvetix.decode;

import android.util.Log;

import com.fenvetix.decoder.config.DecodeParams;

public class CarrierDecoder extends ByteDecoder {
	/**
	 * Half-width of the band around center that a sample must pass before decodeBits changes
	 * direction, so small wobbles keep the previous direction.
	 */
	protected int          hysteresis = 0;
	protected int          lowThreshold = 0;
	protected int          highThreshold = 0;
	protected int           sampleLimit = 0;
	/**
	 * Minimum length, in samples, for an opposite-sign stretch to count as a real half-cycle; for
	 * example, a sample frequency of 44100 and a limit of 4410 give 10.
	 */
	protected int           minBufferLen = 0;

	/**
	 * Set when decodeBits classifies its first long run; bits are stored only after that, so short
	 * runs before it are dropped.
	 */
	protected boolean         carrierDetected = false;
	protected SampleBuffer   mainBuffer = new SampleBuffer();
	protected SampleBuffer   tmpBuffer = new SampleBuffer();
    /**
     * Both buffers are sized to maxCycle, so a run longer than maxCycle samples makes add or
     * append fail.
     */
    protected void resetBuffers() {
        resetTmpBuffer();
        resetMainBuffer();
    }
	
    protected void resetTmpBuffer() {
        tmpBuffer.reset( maxCycle );
        tmpBuffer.setLength(0);
        tmpBuffer.setTrend(0);
    }
    
    protected void resetMainBuffer() {
        mainBuffer.reset( maxCycle );
        mainBuffer.setLength(0);
        mainBuffer.setTrend(0);
    }
	
	@Override
	public void loadParams(DecodeParams deParams) {
		super.loadParams(deParams);
		sampleLimit = deParams.getSampleLimit();
		
		minBufferLen =  deParams.getSampleFrequency()/deParams.getSampleLimit();
		// This must follow super.loadParams, which sets maxCycle for the buffer capacity and
		// center for the thresholds below.
		resetBuffers();
		hysteresis = deParams.getHysteresis();
		lowThreshold = (center - hysteresis);
		highThreshold = (center + hysteresis);		
		
	}
	
	@Override
	public int findPreamble(DecodeBuffer decodeBuffer) {
		short []samples  = decodeBuffer.getSamples();		
		int pos = decodeBuffer.getPos();
		int ret = 0;
		while ( pos < decodeBuffer.getLimit() && 0 == ret) {
			short sample = samples[pos];
			// Direction here is only the sign relative to center, with center itself counted as
			// negative; no hysteresis is applied during the search.
			if (sample > center) {
				/* 上升沿, 以后通过这个来检测 */
				direction = 1;					
			} else { 
				/* 下降沿 */
				direction = -1;				
			}
			// The first sample outside the tolerance band seeds the run direction; until then the
			// buffers stay empty.
			if (!(sample >= lowBound && sample <= highBound)    && 0 == mainBuffer.getTrend()) {
				mainBuffer.setTrend(direction) ;
			}
			if (0 != mainBuffer.getTrend()) {
				if (direction == mainBuffer.getTrend()) {
					// Same direction: the sample and any pending opposite stretch join the current
					// run. On overflow both buffers reset and the trend returns to 0, so a new
					// out-of-band sample is needed to restart.
					if (!mainBuffer.add(sample, direction) ||
						!mainBuffer.append(tmpBuffer))
						{
							resetBuffers();
							pos++;
							continue;
						}
					//Attention: ONLY in such case, it is guaranteed that the tmpBuffer contains no more data. otherwise,it should be treated differently.
					resetTmpBuffer();
					
					// The run keeps growing until it is longer than minBufferLen samples; only
					// then is a preamble reported.
					if (mainBuffer.getLength() <= minBufferLen) {
						pos++;
						continue;
					}
					clearCounters();
					decodeBuffer.setBitCount(0);
					decodeBuffer.setOutPos(0);
					Log.w("ACDemCheckCarrier", "");
					// Lock found: the bit state is cleared and ret becomes 1, which ends the loop
					// once pos has moved past this sample.
					carrierDetected = false;
				} else { /* 当前采样斜率方向改变 */
					// Opposite direction: samples collect in tmpBuffer, and once that outlasts
					// minBufferLen it replaces mainBuffer as the run, which also ends the search.
					tmpBuffer.setTrend(direction);
					if (!tmpBuffer.add(sample, direction)) {
						resetBuffers();
						pos++;
						continue;
					}
					if (tmpBuffer.getLength() <= minBufferLen) {
						pos++;
						continue;
					}
					clearCounters();
					decodeBuffer.setBitCount(0);
					decodeBuffer.setOutPos(0);
					/* 复制 */
					mainBuffer.copyFrom(tmpBuffer);
					mainBuffer.setTrend(direction);
					resetTmpBuffer();
					Log.w("ACDemCheckCarrier", "");
				}
				ret = 1;
			}
			pos++;
		}		
		decodeBuffer.setPos(pos);
		return ret;
	}
	
	@Override
	public int decodeBits(DecodeBuffer decodeBuffer) {
		
		final byte []out = decodeBuffer.getBits();
		// The locals alias the fields; resets and copies change these same objects, so the aliases
		// stay valid through the loop.
		SampleBuffer   tmpBuffer   = this.tmpBuffer;
		SampleBuffer   mainBuffer  = this.mainBuffer;
	    int nOutCount = decodeBuffer.getBitCount();
	    int pos = decodeBuffer.getPos();
	    final short  []samples = decodeBuffer.getSamples();
	    short sample;
	    boolean flag0;

	    int nResult = 1; /* Decoding */
	    flag0 = false;
	    while(pos < decodeBuffer.getLimit() && 1 == nResult){
	    	sample =  samples[pos];
	        
	        /* 不在阈值内 */
	      if (!(sample >= lowBound && sample <= highBound)){
	      		invalidCycleCount = 0;
	       }
	       else{
	    	   invalidCycleCount++;
	    	   // Staying inside the band too long is treated as end of signal through flag0 below.
	    	   if (invalidCycleCount >= maxInvalidCycles) {
	    		   Log.w("", "isInvalidSample >= uInvalidCycleCountMax:" + maxInvalidCycles);
	    		   flag0 = true;
	    	   }
	       }

	        // Hysteresis: between the two thresholds, direction keeps its previous value.
	        if (sample >= highThreshold)
	            direction = 1;
	        else if (sample <= lowThreshold)
	            direction = -1;
	        if (direction == mainBuffer.getTrend()) {
	        	// Failure here means the run grew past maxCycle samples, which is also handled as
	        	// end of signal.
	        	if (!mainBuffer.add(sample, direction) ||
	        			!mainBuffer.append(tmpBuffer)) {
	        		Log.w("", "sampleBuffer append fail " + mainBuffer.getLength() + " " + tmpBuffer.getLength());
	        		flag0 = true;
	        	} else {           	
	        		resetTmpBuffer();
	        	}        	

	        } else {
	        	tmpBuffer.setTrend(direction);
	        	if (!tmpBuffer.add(sample, direction)) {
	        		Log.w("", "sampleBufferTmp append fail " + mainBuffer.getLength() + " " + tmpBuffer.getLength());
	        		flag0 = true;
	        	} else {
	        		// The opposite stretch is now long enough to be a real change, so the finished
	        		// run is classified by its length. For example, with upperThreshold 13, a
	        		// 12-sample run gives 1 and a 20-sample run gives 0.
	        		if (tmpBuffer.getLength() > minBufferLen) {
	        			byte bit;
	        			if (mainBuffer.getLength() <= upperThreshold) {
	        				Log.w("", "");
	        				bit = BIT_ONE;
	        			} else {
	        				carrierDetected = true;
	        				Log.w("", "");
	        				bit = BIT_ZERO;
	        			}
	        			// carrierDetected stays set until flag0 below or findPreamble clears it.
	        			if (carrierDetected) {
	        				if (nOutCount >= out.length) {
	        					nResult = 3;
	        					break;
	        				}
	        				out[nOutCount] = bit;
	        				nOutCount ++;
	        			}
	        			
	        			// The opposite stretch becomes the new run and brings its counts and trend
	        			// with it.
	        			mainBuffer.copyFrom(tmpBuffer);
	        			resetTmpBuffer();
	        		}
	        	}
	        }
	      	// End of signal: the buffers reset, and the frame is kept if it has at least minBits
	      	// bits, otherwise restarted; either result ends the loop after this sample.
	      	if (flag0) {
		        	resetBuffers();
		        	if (nOutCount >= minBits) {
		                nResult = 2;
		                }
		            else {
		                nResult = 0;
		                nOutCount = 0;
		            }
		        	carrierDetected = false;
		    }
	        pos++;
	    }
				    decodeBuffer.setBitCount(nOutCount);
					decodeBuffer.setOutPos(nOutCount);
					decodeBuffer.setPos(pos);
	    return nResult;
	}

	/**
	 * A fixed-capacity run of samples that counts how many were added with positive or with
	 * negative direction. Its trend follows the majority and stays unchanged on a tie.
	 */
	protected class SampleBuffer {
		private short[] samples = null;
		private int length = 0;
		private int capacity = 0;
		private int trend = 0;
		private int positiveCount = 0;
		private int negativeCount = 0;
		
		private int updateTrend() {
			if (positiveCount > negativeCount) 
				trend = 1;
			else if (positiveCount < negativeCount)
				trend  = -1;
			
			return trend;
		}
		
		public int getPositiveCount() {
			return positiveCount;
		}

		public int getNegativeCount() {
			return negativeCount;
		}
		
		/**
		 * Fails with no change if the source is longer than this buffer's capacity.
		 */
		public boolean copyFrom(SampleBuffer otherBuffer) {
			if (otherBuffer.getLength() > capacity)
				return false;
			length  = otherBuffer.getLength();
			negativeCount = otherBuffer.getNegativeCount();
			positiveCount = otherBuffer.getPositiveCount();
			trend = otherBuffer.getTrend();
			System.arraycopy(otherBuffer.getSamples(),0, samples, 0, length);
			return true;
		}
		
		/**
		 * otherBuffer is left as it was, so callers reset it after a successful append.
		 */
		public boolean append(SampleBuffer otherBuffer) {
			if ((this.length + otherBuffer.getLength()) > capacity)
				return false;
			System.arraycopy(otherBuffer.getSamples(), 0, this.samples, this.length, otherBuffer.getLength());
			this.length += otherBuffer.getLength();
			this.positiveCount += otherBuffer.getPositiveCount();
			this.negativeCount += otherBuffer.getNegativeCount();
			updateTrend();
			return true;
		}

		public int getTrend() {
			return trend;
		}

		public void setTrend(int trend) {
			this.trend = trend;
		}

		public SampleBuffer() {};
		
		/**
		 * A new array is made only when there is none or it is shorter than nSize; otherwise the
		 * larger array and its old capacity are kept.
		 */
		public int reset(int nSize) {
			if (samples == null) {
				samples = new short[nSize];
				capacity = nSize;
			} else		
				if (samples.length <  nSize) {
					samples = new short[nSize];
					capacity = nSize;
				}
			length = 0;
			positiveCount = 0;
			negativeCount = 0;
			return capacity;
		}
		
		/**
		 * Any direction not above 0, including 0, counts as negative.
		 */
		public boolean add(short sample, int direction) {
			if (length >= capacity)
				return false;
			samples[length++] = sample;
			if (direction > 0) 
				positiveCount++;
			else
				negativeCount ++;
			
			updateTrend();
			return true;
		}

		public short[] getSamples() {
			return samples;
		}

		public int getLength() {
			return length;
		}

		public void setLength(int length) {
			this.length = length;
		}
	}

}
