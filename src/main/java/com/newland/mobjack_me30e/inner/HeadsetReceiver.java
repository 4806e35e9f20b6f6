package com.newland.mobjack_me30e.inner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reports the reader plugged in and out; with device change detection off only unplugging
 * stops the reader. Media button presses, which the reader's tones can cause, are swallowed.
 */
class HeadsetReceiver extends BroadcastReceiver {
	final CSwiperDevice owner;

	HeadsetReceiver(CSwiperDevice owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			// abortBroadcast only takes effect on an ordered broadcast, so a normal one is just
			// ignored.
			if (isOrderedBroadcast()) {
				abortBroadcast();
			}
			return;
		}
		// The sticky plug state delivered when the receiver registers is skipped, so only real
		// plug changes count.
		if (isInitialStickyBroadcast() || !Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
			return;
		}
		if (HeadsetDetector.isPresent(intent)) {
			if (owner.deviceChangeDetection) {
				// This runs directly on the receiver's thread, not through a handler.
				owner.readTask.run();
			}
		} else {
			// An unplug stops a running detection even when device change detection is off.
			if (owner.headsetDetector.isDetecting()) {
				owner.stopCSwiper();
			}
			if (owner.deviceChangeDetection) {
				owner.cancelTask.run();
			}
		}
	}
}
