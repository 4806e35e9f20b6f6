/*
 * Connects a CardSwiper reader, which also takes PIN entry and screen resets, to the app's
 * ISwiperKeyboardAdapter contract. Commands go straight to the CardSwiper created in the
 * constructor. Its CardSwiperListener events return through this adapter to the listener given to
 * setListener. Swipe and device events reach any ISwiperAdapterListener. PIN, PIN-wait and
 * screen-reset events are delivered only when that listener also implements
 * ISwiperKeyboardAdapterListener, and are dropped otherwise.
 */
package com.fenvetix.android.swiper.adapter;

import android.content.Context;

import com.fenvetix.android.swiper.SwiperControllerState;
import com.fenvetix.android.swiper.SwiperDecodeResult;
import com.fenvetix.android.swiper.SwiperType;
import com.fenvetix.swiper.CardSwiper;

public class QV30E_Adapter implements ISwiperKeyboardAdapter, CardSwiper.CardSwiperListener {
	private CardSwiper swiperController = null;
	/**
	 * Stored as the base listener type so that setListener accepts any ISwiperAdapterListener; the
	 * keyboard callbacks downcast it only after an instanceof check.
	 */
	private ISwiperAdapterListener listener = null;

	public QV30E_Adapter(Context context) {
		super();
		swiperController = new CardSwiper(context, this);
	}

	@Override
	public void startSwiper() {
		if (swiperController == null) {
			return;
		}
		// This start is sent without first checking the reader's state.
		swiperController.startCSwiper();
	}

	@Override
	public void startSwiper(String cardType) {
		if (swiperController == null) {
			return;
		}
		// The card type string is passed to the reader unchanged; this adapter does not validate
		// it.
		swiperController.startCSwiper(cardType);
	}

	@Override
	public void startInputPIN() {
		if (swiperController == null) {
			return;
		}
		this.swiperController.startInputPIN();
	}

	@Override
	public void stopSwiper() {
		if (swiperController == null) {
			return;
		}
		swiperController.stopCSwiper();
	}

	@Override
	public void deleteSwiper() {
		if (swiperController == null) {
			return;
		}
		swiperController.deleteCSwiper();
	}

	@Override
	public boolean isDevicePresent() {
		if (swiperController == null) {
			return false;
		}

		return swiperController.isDevicePresent();
	}

	@Override
	public SwiperControllerState getSwiperState() {
		if (swiperController == null) {
			return null;
		}

		return SwiperControllerState.STATE_IDLE;
	}

	@Override
	public void setDetectDeviceChange(boolean enable) {
		if (swiperController == null) {
			return;
		}
		swiperController.setDetectDeviceChange(enable);
	}

	@Override
	public boolean detectDeviceChange() {
		if (swiperController == null) {
			return false;
		}

		return swiperController.detectDeviceChange();
	}

	@Override
	public String getSwiperKsn() {
		if (swiperController == null) {
			return null;
		}

		return swiperController.getCSwiperKsn();
	}

	@Override
	public SwiperType getSwiperType() {
		return SwiperType.Q2_03;
	}

	@Override
	public void setListener(ISwiperAdapterListener listener) {
		this.listener = listener;
	}

	@Override
	public void setStartParameter(int cardtype, Object amount) {
		if (swiperController == null) {
			return;
		}
		// The amount is an untyped Object and passes through as is, together with the card type,
		// for the reader to interpret.
		this.swiperController.setStartParameter(cardtype, amount);
	}

	@Override
	public void resetScreen() {
		if (swiperController == null) {
			return;
		}
		// The matching onResetScreenCompleted callback below reaches only keyboard-capable
		// listeners.
		this.swiperController.resetScreen();
	}

	@Override
	public void onCardSwipeDetected() {
		if (listener == null) {
			return;
		}
		listener.onCardSwipeDetected();
	}

	@Override
	public void onDecodeCompleted(String formatID, String ksn, String encTracks,
			int track1Length, int track2Length, int track3Length,
			String randomNumber, String maskedPAN, String expiryDate, String cardHolderName) {
		if (listener == null) {
			return;
		}
		listener.onDecodeCompleted(formatID, ksn, encTracks, track1Length, track2Length,
				track3Length, randomNumber, maskedPAN, expiryDate, cardHolderName);
	}

	@Override
	public void onDecodingStart() {
		if (listener == null) {
			return;
		}
		listener.onDecodingStart();
	}

	@Override
	public void onDevicePlugged() {
		if (listener == null) {
			return;
		}
		listener.onDevicePlugged();
	}

	@Override
	public void onDeviceUnplugged() {
		if (listener == null) {
			return;
		}
		listener.onDeviceUnplugged();
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
		if (listener == null) {
			return;
		}

		listener.onError(errorCode, errorMessage);
	}

	@Override
	public void onInterrupted() {
		if (listener == null) {
			return;
		}

		listener.onInterrupted();
	}

	@Override
	public void onNoDeviceDetected() {
		if (listener == null) {
			return;
		}

		listener.onNoDeviceDetected();
	}

	@Override
	public void onTimeout() {
		if (listener == null) {
			return;
		}

		listener.onTimeout();
	}

	@Override
	public void onWaitingForCardSwipe() {
		if (listener == null) {
			return;
		}

		listener.onWaitingForCardSwipe();
	}

	@Override
	public void onWaitingForDevice() {
		if (listener == null) {
			return;
		}

		listener.onWaitingForDevice();
	}

	@Override
	public void onDecodeError(CardSwiper.DecodeError error) {
		if (listener == null) {
			return;
		}
		// Decode errors are converted by name, so every CardSwiper DecodeError must have a
		// same-named SwiperDecodeResult.
		listener.onDecodeError(SwiperDecodeResult.valueOf(error.toString()));
	}

	@Override
	public void onPinInputCompleted(String ksn, String pinBlock, int pinLen) {
		if (listener == null)
			return;
		// A plain ISwiperAdapterListener has no PIN callback, so the ksn, PIN block and length are
		// forwarded unchanged only to keyboard listeners and otherwise dropped.
		if (listener instanceof ISwiperKeyboardAdapterListener) {
			((ISwiperKeyboardAdapterListener) listener).onPinInputCompleted(
					ksn, pinBlock, pinLen);
		}

	}

	@Override
	public void onWaitingForPinEnter() {
		if (listener == null)
			return;
		// The PIN-wait notice follows the same rule and reaches only
		// ISwiperKeyboardAdapterListener implementations.
		if (listener instanceof ISwiperKeyboardAdapterListener) {
			((ISwiperKeyboardAdapterListener) listener).onWaitingForPinEnter();
		}

	}

	@Override
	public void onResetScreenCompleted() {
		if (listener == null)
			return;
		// Reset completion is likewise delivered only to keyboard listeners; other listeners never
		// learn that resetScreen finished.
		if (listener instanceof ISwiperKeyboardAdapterListener) {
			((ISwiperKeyboardAdapterListener) listener)
					.onResetScreenCompleted();
		}
	}

}
