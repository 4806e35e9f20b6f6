/*
 * Owns the single decoding thread that runs SampleProcessorLoop over SampleSource chunks and
 * reports to a SwipeController. The volatile running flag is the stop signal the loop reads.
 * signalFound is the loop's phase flag and is cleared on every start.
 */
package com.newland.mobjack_me11.inner;

final class SampleProcessor {
	volatile boolean running = false;
	boolean signalFound = false;
	SwipeController listener = null;
	private Thread thread;
	SampleSource sampleSource;

	public SampleProcessor(SwipeController listener,
			SampleSource sampleSource) {
		this.sampleSource = sampleSource;
		this.listener = listener;
	}

	public void start() {
		if (this.running)
			return;

		// Waits for an earlier thread to finish before starting another, since stop can return
		// while it is still running. The current-thread check avoids joining itself, which would
		// never return.
		if (this.thread != null && this.thread != Thread.currentThread()) {
			try {
				this.thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		this.running = true;
		this.signalFound = false;
		this.thread = new Thread(new SampleProcessorLoop(this));
		this.thread.start();
	}

	public void stop() {
		try {
			if (this.running) {
				this.running = false;
				// Waits at most 30 ms, less than the loop's 50 ms sleep, so the thread can outlive
				// this call.
				this.thread.join(30L);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
