package com.newland.mobjack.inner;

import com.newland.mobjack.NativeMD;

final class AudioReader extends NativeMD implements ReaderChannel {
	private Thread worker;
	boolean running = false;
	boolean frameFound = false;
	SwipeSession listener = null;
	SampleQueue sampleQueue;

	public AudioReader(SwipeSession listener, SampleQueue sampleQueue) {
		this.sampleQueue = sampleQueue;
		this.listener = listener;
	}

	/**
	 * Counts half-waves from start whose peak exceeds nSign in either sign. Needs at least 1000
	 * samples, gives up if none appear in the first 501, and needs more than five to say yes.
	 */
	public static boolean containsWaves(short[] buffer, int start, int size,
			short nSign) {
		int c = 0, k;
		if (size < 1000) {
			return false;
		}
		k = start;
		short pre = 0;
		while (k < start + size) {
			if (pre >= 0) // last is a rising edge
			{
				if (buffer[k] < 0) // current sign is negative , a falling edge
				{
					if (pre > nSign) {
						c++;
					}
					pre = buffer[k];
				} else {
					if (pre <= buffer[k]) {
						pre = buffer[k];
					}
				}
			} else // pre < 0
			{
				if (buffer[k] > 0) {
					if (pre < -nSign) {
						c++;
					}
					pre = buffer[k];
				} else {
					if (pre >= buffer[k]) {
						pre = buffer[k];
					}
				}
			}

			if (c == 0 && k - start > 500) {
				return false;
			}
			k++;
		}
		return c > 5;
	}

	@Override
	public void start() {		
		running = true;
		frameFound = false;
		worker = new Thread(new ReaderTask(this));
		worker.start();
	}

	/**
	 * Same test as containsWaves but scanned backwards from the end of the buffer.
	 */
	public boolean endsWithWaves(short[] tail, int start, int size, short nSign) {
		int c = 0, k, count = 0;
		if (size < 1000) {
			return false;
		}
		k = start + size - 1;
		short pre = 0;
		while (k >= start) {
			if (pre >= 0) // last is a rising edge
			{
				if (tail[k] < 0) // current sign is negative , a falling edge
				{
					if (pre > nSign) {
						c++;
					}
					pre = tail[k];
				} else {
					if (pre <= tail[k]) {
						pre = tail[k];
					}
				}
			} else // pre < 0
			{
				if (tail[k] > 0) {
					if (pre < -nSign) {
						c++;
					}
					pre = tail[k];
				} else {
					if (pre >= tail[k]) {
						pre = tail[k];
					}
				}
			}
			count++;
			if (c == 0 && count > 500) {
				return false;
			}
			k--;
		}
		return c > 5;
	}

	/**
	 * Waits at most 30 ms for the worker; it may still be running afterwards, finishing its
	 * current sleep or decode.
	 */
	@Override
	public void stop() {
		try {
			if(running){				
				running = false;				
				worker.join(30);
			}
		} catch (Exception ex) {
			ex.printStackTrace();	
		}
	}
}
