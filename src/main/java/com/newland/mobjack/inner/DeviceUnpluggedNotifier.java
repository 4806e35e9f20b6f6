/*
 * Runnable that forwards a device-unplugged event to the swiper's listener when one is set.
 */
package com.newland.mobjack.inner;

class DeviceUnpluggedNotifier implements Runnable {
	final AudioCSwiper msr;

	DeviceUnpluggedNotifier(AudioCSwiper msr) {
		this.msr = msr;
	}

	public void run() {
		if (this.msr.listener != null)
			this.msr.listener.onDeviceUnplugged();
	}
}
