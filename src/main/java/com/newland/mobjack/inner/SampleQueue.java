package com.newland.mobjack.inner;

import java.util.ArrayList;
import java.util.List;

/**
 * FIFO of sample chunks shared between the producer and the reader thread; both the monitor and
 * lock guard every change.
 */
final class SampleQueue {
	private List samples = new ArrayList();
	private Object lock = new Object();

	public synchronized void enqueue(short[] samples) {
		synchronized (lock) {
			this.samples.add(samples);
		}
	}

	/**
	 * Returns null when empty instead of blocking.
	 */
	public synchronized short[] dequeue() {
		short[] result = null;
		synchronized (lock) {
			if (!this.samples.isEmpty()) {
				result = (short[]) this.samples.remove(0);
			}
		}
		return result;
	}

	public synchronized void clear() {
		synchronized (lock) {
			this.samples.clear();
		}
	}

	public synchronized int size() {
		return this.samples != null ? this.samples.size() : 0;
	}
}
