package com.fenvetix.android.swiper;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenvetix.android.swiper.adapter.ISwiperAdapter;
import com.fenvetix.android.swiper.adapter.ISwiperEmvAdapter;
import com.fenvetix.android.swiper.adapter.ISwiperEmvAdapterListener;
import com.fenvetix.android.swiper.adapter.ISwiperKeyboardAdapter;
import com.fenvetix.android.swiper.adapter.ISwiperKeyboardAdapterListener;
import com.fenvetix.android.swiper.adapter.Q2_03_Adapter;
import com.fenvetix.android.swiper.adapter.Q2_06_Adapter;
import com.fenvetix.android.swiper.adapter.QV30EUsb_Adapter;
import com.fenvetix.android.swiper.adapter.QV30E_Adapter;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The one entry to the card readers: picks the adapter for a reader type, drives it and reports
 * its events to the state, keypad and EMV listeners. Calls that a reader type does not support
 * are ignored.
 */
public class SwiperController {
	private static SwiperController instance;

	private final Context context;
	private final Map<String, SwiperType> supportedSwiperMap = new LinkedHashMap<String, SwiperType>();
	private ISwiperAdapter adapter;
	private SwiperType swiperType = SwiperType.UNKNOWN;
	private ISwiperStateListener stateListener;
	private ISwiperKeyboardListener keyboardListener;
	private ISwiperEmvListener emvListener;
	private String validatedKsn;
	private boolean typeMatched;
	private BroadcastReceiver headsetReceiver;

	public static synchronized SwiperController getInstance(Context context) {
		if (instance == null) {
			instance = new SwiperController(context);
		}
		return instance;
	}

	private SwiperController(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
		for (SwiperType type : SwiperType.values()) {
			if (type != SwiperType.UNKNOWN) {
				supportedSwiperMap.put(type.getId(), type);
			}
		}
		// Audio readers appear and vanish with the headset jack.
		headsetReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				if (isInitialStickyBroadcast() || stateListener == null) {
					return;
				}
				if (isHeadsetWithMic(intent)) {
					stateListener.onPhysicalDeviceInserted(SwiperController.this, SwiperBusType.AUDIO);
				} else {
					stateListener.onPhysicalDeviceRemoved(SwiperController.this, SwiperBusType.AUDIO);
				}
			}
		};
		this.context.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
	}

	private static boolean isHeadsetWithMic(Intent intent) {
		return intent != null && intent.getIntExtra("state", 0) == 1 && intent.getIntExtra("microphone", 0) == 1;
	}

	/**
	 * Builds the adapter of the given type; the adapter of an earlier type is released first.
	 */
	public synchronized void initialization(SwiperType type) {
		if (type == swiperType && adapter != null) {
			return;
		}
		ISwiperAdapter next;
		switch (type) {
			case Q2_03:
				next = new Q2_03_Adapter(context);
				break;
			case Q2_06:
				next = new Q2_06_Adapter(context);
				break;
			case QV30E:
				next = new QV30E_Adapter(context);
				break;
			case QV30E_USB:
			case QV30E_BLUETOOTH:
				next = new QV30EUsb_Adapter(context);
				break;
			default:
				throw new IllegalArgumentException("unsupported swiper type: " + type);
		}
		releaseAdapter();
		adapter = next;
		adapter.setListener(adapterListener);
		swiperType = type;
		validatedKsn = null;
		typeMatched = false;
	}

	private void releaseAdapter() {
		if (adapter != null) {
			adapter.setListener(null);
			adapter.deleteSwiper();
			adapter = null;
		}
	}

	public SwiperType getSwiperType() {
		return swiperType;
	}

	public Map<String, SwiperType> getSupportedSwiperMap() {
		return supportedSwiperMap;
	}

	public void setSwiperStateListener(ISwiperStateListener listener) {
		this.stateListener = listener;
	}

	public void setSwiperKeyboardListener(ISwiperKeyboardListener listener) {
		this.keyboardListener = listener;
	}

	public void setSwiperEmvListener(ISwiperEmvListener listener) {
		this.emvListener = listener;
	}

	/**
	 * Asks the reader for its KSN; the reader answering proves that it is of the chosen type.
	 */
	public boolean validateSwiperType() {
		validatedKsn = adapter.getSwiperKsn();
		typeMatched = validatedKsn != null && validatedKsn.length() > 0;
		return typeMatched;
	}

	public String getKsnByValidateResult() {
		return validatedKsn;
	}

	public boolean isSwiperTypeMatched() {
		return typeMatched;
	}

	public void startSwiper() {
		adapter.startSwiper();
	}

	public void startSwiper(String cardType) {
		if (adapter instanceof ISwiperKeyboardAdapter) {
			((ISwiperKeyboardAdapter) adapter).startSwiper(cardType);
		} else {
			adapter.startSwiper();
		}
	}

	public void startSwiper(String amount, ModuleType[] types) {
		if (adapter instanceof ISwiperEmvAdapter) {
			((ISwiperEmvAdapter) adapter).startSwiper(amount, types);
		} else {
			startSwiper(amount);
		}
	}

	public void stopSwiper() {
		adapter.stopSwiper();
	}

	public synchronized void deleteSwiper() {
		releaseAdapter();
	}

	public boolean isDevicePresent() {
		return adapter != null && adapter.isDevicePresent();
	}

	public boolean isPhysicalDevicePresent(SwiperBusType busType) {
		if (busType == SwiperBusType.AUDIO) {
			return isHeadsetWithMic(context.registerReceiver(null, new IntentFilter(Intent.ACTION_HEADSET_PLUG)));
		}
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		return bluetooth != null && bluetooth.isEnabled();
	}

	public SwiperControllerState getSwiperState() {
		return adapter.getSwiperState();
	}

	public void setDetectDeviceChange(boolean enable) {
		adapter.setDetectDeviceChange(enable);
	}

	public boolean detectDeviceChange() {
		return adapter.detectDeviceChange();
	}

	public String getSwiperKsn() {
		return adapter.getSwiperKsn();
	}

	public void startInputPIN() {
		if (adapter instanceof ISwiperKeyboardAdapter) {
			((ISwiperKeyboardAdapter) adapter).startInputPIN();
		}
	}

	public void setStartParameter(int key, Object value) {
		if (adapter instanceof ISwiperKeyboardAdapter) {
			((ISwiperKeyboardAdapter) adapter).setStartParameter(key, value);
		}
	}

	public void resetScreen() {
		if (adapter instanceof ISwiperKeyboardAdapter) {
			((ISwiperKeyboardAdapter) adapter).resetScreen();
		}
	}

	public void cancelEmv(boolean resetDevice) {
		if (adapter instanceof ISwiperEmvAdapter) {
			((ISwiperEmvAdapter) adapter).cancelEmv(resetDevice);
		}
	}

	public void cancelPininput() {
		if (adapter instanceof ISwiperEmvAdapter) {
			((ISwiperEmvAdapter) adapter).cancelPininput();
		}
	}

	public void cancelCardRead() {
		if (adapter instanceof ISwiperEmvAdapter) {
			((ISwiperEmvAdapter) adapter).cancelCardRead();
		}
	}

	public void setConnectParams(String[] params) {
		if (adapter instanceof ISwiperEmvAdapter) {
			((ISwiperEmvAdapter) adapter).setConnectParams(params);
		}
	}

	public void doSecondIssuance(SecondIssuanceRequest request) {
		if (adapter instanceof ISwiperEmvAdapter) {
			((ISwiperEmvAdapter) adapter).doSecondIssuance(request);
		}
	}

	/**
	 * Releases the reader and the headset receiver; the next getInstance builds a new controller.
	 */
	public void destory() {
		synchronized (SwiperController.class) {
			releaseAdapter();
			swiperType = SwiperType.UNKNOWN;
			try {
				context.unregisterReceiver(headsetReceiver);
			} catch (IllegalArgumentException ignored) {
			}
			if (instance == this) {
				instance = null;
			}
		}
	}

	private final AdapterListener adapterListener = new AdapterListener();

	private class AdapterListener implements ISwiperEmvAdapterListener, ISwiperKeyboardAdapterListener {
		@Override
		public void onCardSwipeDetected() {
			if (stateListener != null) stateListener.onCardSwipeDetected(SwiperController.this);
		}

		@Override
		public void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length,
				int track2Length, int track3Length, String randomNumber, String maskedPAN,
				String expiryDate, String cardHolderName) {
			if (stateListener != null) {
				stateListener.onDecodeCompleted(SwiperController.this, formatID, ksn, encTracks,
						track1Length, track2Length, track3Length, randomNumber, maskedPAN, expiryDate,
						cardHolderName);
			}
		}

		@Override
		public void onDecodeError(SwiperDecodeResult result) {
			if (stateListener != null) stateListener.onDecodeError(SwiperController.this, result);
		}

		@Override
		public void onDecodingStart() {
			if (stateListener != null) stateListener.onDecodingStart(SwiperController.this);
		}

		@Override
		public void onDevicePlugged() {
			if (stateListener != null) stateListener.onDevicePlugged(SwiperController.this);
		}

		@Override
		public void onDeviceUnplugged() {
			if (stateListener != null) stateListener.onDeviceUnplugged(SwiperController.this);
		}

		@Override
		public void onError(int errorCode, String errorMessage) {
			if (stateListener != null) stateListener.onError(SwiperController.this, errorCode, errorMessage);
		}

		@Override
		public void onInterrupted() {
			if (stateListener != null) stateListener.onInterrupted(SwiperController.this);
		}

		@Override
		public void onNoDeviceDetected() {
			if (stateListener != null) stateListener.onNoDeviceDetected(SwiperController.this);
		}

		@Override
		public void onTimeout() {
			if (stateListener != null) stateListener.onTimeout(SwiperController.this);
		}

		@Override
		public void onWaitingForCardSwipe() {
			if (stateListener != null) stateListener.onWaitingForCardSwipe(SwiperController.this);
		}

		@Override
		public void onWaitingForDevice() {
		}

		@Override
		public void onPinInputCompleted(String ksn, String pinBlock, int pinLength) {
			if (keyboardListener != null) {
				keyboardListener.onPinInputCompleted(SwiperController.this, ksn, pinBlock, pinLength);
			}
		}

		@Override
		public void onWaitingForPinEnter() {
			if (keyboardListener != null) keyboardListener.onWaitingForPinEnter(SwiperController.this);
		}

		@Override
		public void onResetScreenCompleted() {
			if (keyboardListener != null) keyboardListener.onResetScreenCompleted(SwiperController.this);
		}

		@Override
		public void onEmvFinished(boolean success, EmvTransInfo info) {
			if (emvListener != null) emvListener.onEmvFinished(success, info);
		}

		@Override
		public void onFallback(EmvTransInfo info) {
			if (emvListener != null) emvListener.onFallback(info);
		}

		@Override
		public void onRequestOnline(EmvTransInfo info) {
			if (emvListener != null) emvListener.onRequestOnline(info);
		}

		@Override
		public void onRequestPinEntry(EmvTransInfo info) {
			if (emvListener != null) emvListener.onRequestPinEntry(info);
		}

		@Override
		public void onRequestSelectApplication(EmvTransInfo info) {
			if (emvListener != null) emvListener.onRequestSelectApplication(info);
		}

		@Override
		public void onRequestTransferConfirm(EmvTransInfo info) {
			if (emvListener != null) emvListener.onRequestTransferConfirm(info);
		}

		@Override
		public void onError(String message) {
			if (emvListener != null) emvListener.onError(message);
		}
	}
}
