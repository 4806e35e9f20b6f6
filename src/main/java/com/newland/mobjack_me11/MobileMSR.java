/*
 * Abstract entry point for the audio-jack swiper. It keeps one shared CSwiperMSR instance and
 * declares the start, stop, state, device-presence and command operations that the subclass
 * implements.
 */
package com.newland.mobjack_me11;

import android.content.Context;

import com.cswiper.driver.CSwiperController;
import com.newland.mobjack_me11.inner.CSwiperMSR;

public abstract class MobileMSR {
	public static final int ERROR = -1;
	public static final int ERROR_FAIL_TO_START = -2;
	public static final int ERROR_FAIL_TO_GET_KSN = -3;
	public static final String NLMSR_SDK_VERSION = "3.2.1_ME11";

	private static MobileMSR instance;

	/**
	 * Creates the instance once under a class lock. A later call with a different listener stops
	 * the existing instance and swaps its listener instead of building a new one, so the first
	 * call's context is kept. The stored listener must be non-null for the comparison.
	 */
	public static MobileMSR newInstance(Context context, CSwiperController.CSwiperStateChangedListener listener) {
		if (instance == null) {
			synchronized (MobileMSR.class) {
				if (instance == null) {
					instance = new CSwiperMSR(context, listener);
				}
			}
		} else if (!instance.getListener().equals(listener)) {
			instance.stopCSwiper();
			instance.setListener(listener);
		}
		return instance;
	}
	
	/**
	 * Clearing instance lets the next newInstance call build a fresh object.
	 */
	public void deleteCSwiper() {
		stopCSwiper();
		instance = null;
	}
	
	/**
	 * The base version returns null; CSwiperMSR overrides both listener accessors.
	 */
	protected CSwiperController.CSwiperStateChangedListener getListener() {
		return null;
	}
	
	protected void setListener(CSwiperController.CSwiperStateChangedListener listener){
		
	}

	public abstract void startCSwiper();

	public abstract void stopCSwiper();

	public abstract CSwiperController.CSwiperControllerState getCSwiperState();

	public abstract boolean isDevicePresent();

	public abstract void setPackageLenth(int length);

	public abstract void setDetectDeviceChange(boolean detect);

	public abstract boolean detectDeviceChange();

	public abstract boolean sendCommand(byte[] command);
}
