/*
 * Abstract facade for an audio-jack card swiper that keeps a single shared instance behind
 * newInstance. The first call creates an AudioCSwiper from the given context and listener. Later
 * calls ignore the context and, when the listener differs, stop the running swiper before swapping
 * in the new listener. deleteCSwiper stops the reader and clears the instance, so the next
 * newInstance builds a new one.
 */
package com.newland.mobjack;

import android.content.Context;

import com.fenvetix.cswiper.CSwiperReader.CSwiperState;
import com.fenvetix.cswiper.CSwiperReader.CardSwipeListener;
import com.newland.mobjack.inner.AudioCSwiper;

public abstract class MobileMSR {

	public static final String NLMSR_SDK_VERSION = "3.1.8";

	public static final int ERROR = -1;
	public static final int ERROR_FAIL_TO_START = -2;
	public static final int ERROR_FAIL_TO_GET_KSN = -3;

	private static MobileMSR instance;

	/**
	 * Double-checked locking ensures only one thread creates the instance. The listener comparison
	 * runs only when an instance already existed before this call.
	 */
	public static MobileMSR newInstance(Context context,
			CardSwipeListener listener) {
		if (instance == null) {
			synchronized (MobileMSR.class) {
				if (instance == null) {
					instance = new AudioCSwiper(context, listener);
				}
			}
		}
		// 监听器变化时先停止，再更换监听器
		else if (!instance.getConfig().equals(listener)) {
			instance.stopCSwiper();
			instance.setConfig(listener);
		}
		return instance;
	}

	/**
	 * The base class keeps no listener; setConfig and getConfig have effect only when a subclass
	 * overrides them.
	 */
	protected void setConfig(CardSwipeListener listener) {
	}

	protected CardSwipeListener getConfig() {
		return null;
	}

	public void deleteCSwiper() {
		stopCSwiper();
		instance = null;
	}

	public abstract String getCSwiperKsn();

	public abstract void startCSwiper();

	public abstract void stopCSwiper();

	/**
	 * 设备是否在线
	 */
	public abstract boolean isDevicePresent();

	public abstract CSwiperState getCSwiperState();

	public abstract void setDetectDeviceChange(boolean detect);

	public abstract boolean detectDeviceChange();

}
