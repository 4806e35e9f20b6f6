/*
 * Runs a low-priority polling loop that fires one delayed callback on a SwipeSession after a
 * scheduled deadline passes. schedule sets the action code and the delay, and the loop checks them
 * every 200 ms. While action 0 is pending, the loop cancels the deadline as soon as a headset with
 * a microphone is reported plugged in. Once the deadline expires, the loop clears it and calls
 * back into the session according to the code.
 */
package com.newland.mobjack.inner;

import android.content.Intent;
import android.content.IntentFilter;

final class HeadsetMonitor {
	private SwipeSession controller;
	private Thread monitorThread;
	private boolean running = false;
	/**
	 * Absolute wall-clock time in ms at which pendingAction fires; any value of zero or below
	 * means nothing is scheduled.
	 */
	private long deadline = -1L;
	/**
	 * Read by runMonitor: 3 resends the init command, 0 reports failure, 1 reports an abort, and
	 * any other value raises a timeout error.
	 */
	private int pendingAction = 0;

	public HeadsetMonitor(SwipeSession paramSwipeSession) {
		this.controller = paramSwipeSession;
		this.running = false;
		this.deadline = -1L;
	}

	protected static boolean isHeadsetPlugged(Intent paramIntent) {
		boolean isPlug = false;
		if (paramIntent != null) {
			int state = paramIntent.getExtras().getInt("state");
			int microphone = paramIntent.getExtras().getInt("microphone");
			// Both extras must be at least 1, so a headset without a microphone counts as
			// unplugged.
			if ((state < 1) || (microphone < 1)) {
				isPlug = false;
			} else {
				isPlug = true;
			}
		}
		return isPlug;
	}

	final void runMonitor() {
		this.running = true;
		this.deadline = -1L;
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("android.intent.action.HEADSET_PLUG");
		while (this.running) {
			try {
				Thread.sleep(200L);
				if (this.deadline <= 0L) {
					continue;
				}
				if (this.deadline >= System.currentTimeMillis()) {
					if (this.pendingAction == 0) {
						// Registering a null receiver returns the current sticky headset
						// broadcast, so this reads the plug state without registering anything.
						Intent localIntent = this.controller.getContext()
								.registerReceiver(null, localIntentFilter);
						if (isHeadsetPlugged(localIntent)) {
							this.deadline = -1L;
						}
					}
					continue;
				}
				// Clearing the deadline before dispatch makes each schedule fire at most once; a
				// callback that schedules again re-arms it, as sendInitCommand does.
				this.deadline = -1L;
				switch (this.pendingAction) {
				case 3:
					this.controller.sendInitCommand();
					break;
				case 0:
					this.controller.notifyFailure();
					break;
				case 1:
					this.controller.notifyAborted();
					break;
				default:
					this.controller.onError(ErrorCode.TIMEOUT);
				}
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	}

	public void start() {
		if (this.running) {
			return;
		}
		this.monitorThread = new Thread(new PollRunnable(this));
		this.monitorThread.setPriority(Thread.MIN_PRIORITY);
		this.monitorThread.start();
	}

	public void schedule(int paramInt, long paramLong) {
		this.pendingAction = paramInt;
		// Example: schedule(3, 2000) at time T calls sendInitCommand on the first poll after
		// T+2000.
		if (paramLong <= 0L) {
			this.deadline = -1L;
		} else {
			this.deadline = (System.currentTimeMillis() + paramLong);
		}
	}

	public void stop() {
		try {
			if (this.running) {
				this.running = false;
				// Waits at most 30 ms, so the thread may still be in its 200 ms sleep when this
				// returns.
				this.monitorThread.join(30L);
				this.monitorThread = null;
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}
}
