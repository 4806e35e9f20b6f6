package com.newland.mobjack_me30e.inner;

/**
 * Runs the decode worker over the captured samples and hands what it finds to the waiter.
 */
final class SignalProcessor implements Lifecycle {
	volatile boolean running = false;
	boolean decoding = false;
	final SampleQueue queue;
	final ResponseWaiter listener;
	private Thread thread;

	SignalProcessor(ResponseWaiter listener, SampleQueue queue) {
		this.listener = listener;
		this.queue = queue;
	}

	@Override
	public void start() {
		// A second start while running starts no further worker.
		if (running) {
			return;
		}
		running = true;
		decoding = false;
		thread = new Thread(new DecodeWorker(this));
		thread.start();
	}

	@Override
	public void stop() {
		if (running) {
			running = false;
			try {
				// stop waits at most 100 ms, so the worker may still be finishing when it returns.
				thread.join(100);
			} catch (InterruptedException ignored) {
			}
		}
	}
}
