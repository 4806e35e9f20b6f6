package com.newland.mobjack_me30e;

import android.content.Context;

import com.fenvetix.swiper.CardSwiper.CSwiperState;
import com.fenvetix.swiper.CardSwiper.CardSwiperListener;
import com.newland.mobjack_me30e.inner.CSwiperDevice;

/**
 * Audio-jack reader with keypad and screen (ME30E). One reader instance is shared; asking for it
 * with another listener stops the reader and moves it to the new listener.
 */
public abstract class MobileMSR {

	private static MobileMSR instance;

	/**
	 * Only the first call builds the reader from context, and later calls ignore context.
	 * Listeners are compared by identity: the same object leaves a running reader untouched, while
	 * a different one first stops it.
	 */
	public static MobileMSR newInstance(Context context, CardSwiperListener listener) {
		synchronized (MobileMSR.class) {
			if (instance == null) {
				instance = new CSwiperDevice(context, listener);
			} else if (instance.getDevice() != listener) {
				instance.stopCSwiper();
				instance.setDevice(listener);
			}
			return instance;
		}
	}

	/**
	 * The base version keeps no listener and returns null.
	 */
	protected CardSwiperListener getDevice() {
		return null;
	}

	protected void setDevice(CardSwiperListener listener) {
	}

	/**
	 * Stops the reader and drops the shared instance, so the next newInstance builds a new one.
	 */
	public void deleteCSwiper() {
		stopCSwiper();
		instance = null;
	}

	public abstract String getCSwiperKsn();

	public abstract void startCSwiper();

	public abstract void startCSwiper(String text);

	public abstract void startInputPIN();

	public abstract void stopCSwiper();

	public abstract boolean isDevicePresent();

	public abstract CSwiperState getCSwiperState();

	public abstract void setDetectDeviceChange(boolean detect);

	public abstract boolean detectDeviceChange();

	public abstract boolean setStartParameter(int key, Object value);

	public abstract void resetScreen();
}
