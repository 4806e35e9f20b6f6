/*
 * First-in, first-out queue of raw sample buffers, shared by the code that enqueues them and
 * DecodeWorker, which dequeues one on each pass.
 */
package com.newland.mobjack_me30e.inner;

import java.util.ArrayList;
import java.util.List;

final class SampleQueue {
	private List samples;
	private Object lock;
	public SampleQueue(){
		samples = new ArrayList();
		lock = new Object();
	}
	public synchronized void enqueue(short[] sample) {
		synchronized(lock) {
		   samples.add(sample);
		}
	}
	/**
	 * Returns the oldest buffer and removes it, or returns null when the queue is empty.
	 */
	public synchronized short[] dequeue() {
		short[] result = null;
		synchronized(lock) {
			if (!samples.isEmpty()) {
				result = (short[]) samples.remove(0);
			}
		}
		return result;
	}
	public synchronized void clear() {
		synchronized(lock) {
			samples.clear();
		}
	}
	public synchronized int size() {
		if (samples != null) {
			return samples.size();
		}
		return 0;
	}
}
