/*
 * Timer task that, when it fires, either stops the owner's swiper or records an error with code -2
 * in responseWaiter, depending on the stopDevice flag.
 */
package com.newland.mobjack_me30e.inner;

import java.util.TimerTask;

class PowerOnTimeoutTask extends TimerTask {

	final CSwiperDevice owner;
	private final boolean stopDevice;

	PowerOnTimeoutTask(CSwiperDevice x, boolean stopDevice) {
		this.owner = x;
		this.stopDevice = stopDevice;
	}

	public void run() {
		if (stopDevice) {
			owner.stopCSwiper();
		} else {
			owner.responseWaiter.setError(new ErrorCode(-2, "上电响应失败"));
		}
	}

}
