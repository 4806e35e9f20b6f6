package com.newland.mobjack.inner;

/**
 * Runs the decode task on its own thread from start until the stop method is
 * called.
 */
final class PollingThread implements ReaderChannel {
	boolean running = false;
	boolean ended = false;
	SwipeSession listener = null;
	SampleQueue settings;
	private Thread thread; // decode thread

	public PollingThread(SwipeSession listener, SampleQueue settings) {
		this.settings = settings;
		this.listener = listener;
	}

	@Override
	public void start() {
		if (running)
			return;
		running = true;
		ended = false;

		thread = new Thread(new SampleDecodeTask(this));
		thread.start();
	}

	@Override
	public void stop() {
		try {
			if (running) {
				running = false;
				thread.join(30);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
