/*
 * Broadcast receiver that swallows media-button broadcasts and turns headset plug changes into
 * SwipeController callbacks. msr.headsetPlugged holds the last known state. Only a change between
 * plugged and unplugged fires a callback, so repeated broadcasts of the same state are ignored.
 */
package com.newland.mobjack_me11.inner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HeadsetReceiver extends BroadcastReceiver {
	final CSwiperMSR msr;

	HeadsetReceiver(CSwiperMSR msr) {
		this.msr = msr;
	}

	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equalsIgnoreCase("android.intent.action.MEDIA_BUTTON")) {
			// Keeps lower-priority receivers from getting this ordered broadcast.
			abortBroadcast();
		}
		if (intent.getAction().equalsIgnoreCase("android.intent.action.HEADSET_PLUG")) {
			boolean plugged = HeadsetDetector.isPlugged(intent);
			if (this.msr.headsetPlugged) {
				if (!plugged) {
					this.msr.headsetPlugged = false;
					this.msr.swipeState.onHeadsetUnplugged();
				}
			} else if (plugged) {
				this.msr.headsetPlugged = true;
				this.msr.swipeState.onHeadsetPlugged();
			}
		}
	}
}
