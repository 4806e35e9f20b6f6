package com.newland.mobjack_me30e.inner;

import android.content.Intent;

/**
 * Tells from the headset plug intent whether a reader (a headset with a microphone) is plugged
 * in, and keeps track of whether a detection run is on.
 */
final class HeadsetDetector {
	private boolean detecting;

	HeadsetDetector(ResponseWaiter waiter) {
	}

	static boolean isPresent(Intent intent) {
		// A null intent, an unplug, or a headset without a microphone all count as absent.
		return intent != null && intent.getIntExtra("state", 0) > 0 && intent.getIntExtra("microphone", 0) > 0;
	}

	/**
	 * These only set a flag; nothing is probed.
	 */
	void detect() {
		detecting = true;
	}

	void stopDetection() {
		detecting = false;
	}

	boolean isDetecting() {
		return detecting;
	}
}
