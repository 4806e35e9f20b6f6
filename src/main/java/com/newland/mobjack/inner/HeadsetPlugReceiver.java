/*
 * Receives media-button and headset-plug broadcasts for the audio swiper. Media-button broadcasts
 * are swallowed. Plug changes reset or ready the swiper session, with the swiper's cancelled flag
 * recording the last seen plug state so that repeated events of the same state are ignored.
 */
package com.newland.mobjack.inner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HeadsetPlugReceiver extends BroadcastReceiver {
	final AudioCSwiper outer;

	HeadsetPlugReceiver(AudioCSwiper outer) {
		this.outer = outer;
	}

	@Override
	public void onReceive(Context arg0, Intent intent) {
		// abortBroadcast works only on ordered broadcasts; it keeps lower-priority receivers from
		// getting the button press the headset jack produces.
		if (intent.getAction().equalsIgnoreCase(Intent.ACTION_MEDIA_BUTTON)) {
			abortBroadcast();
		}

		if (intent.getAction().equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG)) {
			boolean plugged = HeadsetMonitor.isHeadsetPlugged(intent);
			// unplugged event
			if (outer.cancelled == true && plugged == false) {
				outer.cancelled = false;
				outer.session.reset();
			}

			// plug operation
			else if (outer.cancelled == false && plugged == true) {
				outer.cancelled = true;
				outer.session.notifyReady();
			}
		}
	}
}
