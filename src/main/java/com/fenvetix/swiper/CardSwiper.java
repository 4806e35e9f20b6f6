/*
 * Implements each inherited operation by forwarding it to a separate delegate obtained from the
 * superclass's newInstance factory. It also nests the state and error enums and the listener
 * interface that the constructor hands to that factory.
 */
package com.fenvetix.swiper;

import android.content.Context;

import com.newland.mobjack_me30e.MobileMSR;

/**
 * Forwards every call to a MobileMSR made in the constructor. The inherited state is
 * unused, and each instance keeps its own delegate.
 */
public final class CardSwiper extends MobileMSR {

	private MobileMSR swiper;

	/**
	 * The listener goes straight to the factory and is not kept here, so every callback reaches
	 * the caller from the delegate. The implicit super() call still runs the superclass's
	 * no-argument constructor.
	 */
	public CardSwiper(Context act, CardSwiperListener l) {
		// Each new instance builds its own delegate.
		swiper = MobileMSR.newInstance(act, l);
	}

	/**
	 * The numeric codes are private with no accessor, so code outside this class can tell values
	 * apart only by name or ordinal.
	 */
	public static enum CSwiperState {
		STATE_IDLE(1), STATE_WAITING_FOR_DEVICE(2), STATE_RECORDING(3), STATE_DECODING(
				4);

		private int code;

		private CSwiperState(int code) {
			this.code = code;
		}
	}

	/**
	 * Reported to listeners through onDecodeError; its codes are likewise private.
	 */
	public static enum DecodeError {
		DECODE_SWIPE_FAIL(1), DECODE_CRC_ERROR(2), DECODE_COMM_ERROR(3), DECODE_UNKNOWN_ERROR(
				4);

		private int code;

		private DecodeError(int code) {
			this.code = code;
		}
	}

	/**
	 * Callbacks for device presence, swipe, decode, PIN entry, screen reset and error events.
	 * onDecodeCompleted delivers track data, lengths, encrypted tracks and ksn as separate
	 * arguments rather than in one object.
	 */
	public static interface CardSwiperListener {
		
		/**
		 * 检测到设备
		 */
		public abstract void onDevicePlugged();

		/**
		 * 找不到设备
		 */
		public abstract void onNoDeviceDetected();

		/**
		 * 等待刷卡
		 */
		public abstract void onWaitingForCardSwipe();

		/**
		 * 刷卡中
		 */
		public abstract void onCardSwipeDetected();

		/**
		 * 刷卡错误
		 */
		public abstract void onDecodeError(CardSwiper.DecodeError decodeError);

		/**
		 * 中断操作
		 */
		public abstract void onInterrupted();

		/**
		 * 超时
		 */
		public abstract void onTimeout();

		/**
		 * 开始解码
		 */
		public abstract void onDecodingStart();

		/**
		 * 刷卡成功
		 */
		public abstract void onDecodeCompleted(String formatId, String secondTrackData,
				String thirdTrackData, int firstTrackLength, int secondTrackLength,
				int thirdTrackLength, String encFirstTrackData, String encSecondTrackData,
				String encThirdTrackData, String ksn);

		/**
		 * 等待输入密码
		 */
		public abstract void onWaitingForPinEnter();

		/**
		 * 密码输入成功
		 */
		public abstract void onPinInputCompleted(String encPin, String ksn, int encPinLength);

		/**
		 * 屏幕重置完成
		 */
		public abstract void onResetScreenCompleted();

		/**
		 * 等待设备
		 */
		public abstract void onWaitingForDevice();

		/**
		 * 设备拔出
		 */
		public abstract void onDeviceUnplugged();

		/**
		 * 错误
		 */
		public abstract void onError(int errorCode, String errorMessage);
	}

	/**
	 * Nulls this instance's delegate, so any later call on this instance throws
	 * NullPointerException.
	 */
	@Override
	public void deleteCSwiper() {
		// The null check makes repeated calls harmless, since only the first one reaches the
		// delegate.
		if (swiper != null) {
			swiper.deleteCSwiper();
		}
		swiper = null;
	}

	@Override
	public void setDetectDeviceChange(boolean isDetected) {
		// Every forwarder dereferences swiper without a null check.
		swiper.setDetectDeviceChange(isDetected);
	}

	@Override
	public boolean detectDeviceChange() {
		return swiper.detectDeviceChange();
	}

	@Override
	public CSwiperState getCSwiperState() {
		return swiper.getCSwiperState();
	}

	@Override
	public boolean setStartParameter(int parameterId , Object value ) {
		return swiper.setStartParameter(parameterId, value);
	}

	@Override
	public void startCSwiper() {
		swiper.startCSwiper();
	}

	@Override
	public void startCSwiper(String key) {
		swiper.startCSwiper(key);
	}

	@Override
	public void startInputPIN() {
		swiper.startInputPIN();
	}

	@Override
	public void stopCSwiper() {
		swiper.stopCSwiper();
	}

	@Override
	public boolean isDevicePresent() {
		return swiper.isDevicePresent();
	}

	@Override
	public String getCSwiperKsn() {
		return swiper.getCSwiperKsn();
	}

	@Override
	public void resetScreen() {
		swiper.resetScreen();
	}
	
}
