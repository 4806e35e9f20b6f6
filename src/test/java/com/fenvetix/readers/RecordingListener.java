package com.fenvetix.readers;

import com.fenvetix.android.swiper.ISwiperEmvListener;
import com.fenvetix.android.swiper.ISwiperKeyboardListener;
import com.fenvetix.android.swiper.ISwiperStateListener;
import com.fenvetix.android.swiper.SwiperBusType;
import com.fenvetix.android.swiper.SwiperController;
import com.fenvetix.android.swiper.SwiperDecodeResult;
import com.fenvetix.android.swiper.adapter.ISwiperEmvAdapterListener;
import com.fenvetix.android.swiper.adapter.ISwiperKeyboardAdapterListener;
import com.newland.mtype.module.common.emv.EmvTransInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Plays the cashier: records every event the controller (or an adapter) reports, in order. */
public class RecordingListener implements ISwiperStateListener, ISwiperKeyboardListener, ISwiperEmvListener,
		ISwiperEmvAdapterListener, ISwiperKeyboardAdapterListener {
	/**
	 * Appended only through add, under this object's lock; has reads under the same lock, so a
	 * test thread polling has() sees events added on reader threads.
	 */
	public final List<String> events = new ArrayList<String>();
	/**
	 * The arguments of the last decode or PIN completion, in parameter order. A PIN completion
	 * overwrites an earlier decode. For a decode, index 1 is the KSN, 7 the masked PAN and 8 the
	 * expiry date.
	 */
	public List<Object> decoded;
	/**
	 * Set by onRequestOnline and onEmvFinished; whichever ran last wins.
	 */
	public EmvTransInfo emvInfo;

	private synchronized void add(String event) {
		events.add(event);
	}

	public synchronized boolean has(String event) {
		return events.contains(event);
	}

	@Override
	public void onDevicePlugged(SwiperController c) {
		add("plugged");
	}

	@Override
	public void onDeviceUnplugged(SwiperController c) {
		add("unplugged");
	}

	@Override
	public void onNoDeviceDetected(SwiperController c) {
		add("noDevice");
	}

	@Override
	public void onWaitingForCardSwipe(SwiperController c) {
		add("waitingForSwipe");
	}

	@Override
	public void onCardSwipeDetected(SwiperController c) {
		add("swipeDetected");
	}

	@Override
	public void onDecodingStart(SwiperController c) {
		add("decoding");
	}

	@Override
	public void onDecodeError(SwiperController c, SwiperDecodeResult result) {
		// The result is recorded through its toString.
		add("decodeError:" + result);
	}

	@Override
	public void onError(SwiperController c, int code, String message) {
		add("error:" + code + ":" + message);
	}

	@Override
	public void onInterrupted(SwiperController c) {
		add("interrupted");
	}

	@Override
	public void onTimeout(SwiperController c) {
		add("timeout");
	}

	@Override
	public void onDecodeCompleted(SwiperController c, String formatID, String ksn, String encTracks, int track1Length,
			int track2Length, int track3Length, String randomNumber, String maskedPAN, String expiryDate,
			String cardHolderName) {
		// Filled before "completed" is added, so a test that waits for "completed" always finds
		// decoded set.
		decoded = Arrays.<Object>asList(formatID, ksn, encTracks, track1Length, track2Length, track3Length,
				randomNumber, maskedPAN, expiryDate, cardHolderName);
		add("completed");
	}

	@Override
	public void onPhysicalDeviceInserted(SwiperController c, SwiperBusType busType) {
		add("inserted:" + busType);
	}

	@Override
	public void onPhysicalDeviceRemoved(SwiperController c, SwiperBusType busType) {
		add("removed:" + busType);
	}

	@Override
	public void onResetScreenCompleted(SwiperController c) {
		add("screenReset");
	}

	@Override
	public void onPinInputCompleted(SwiperController c, String random, String pinBlock, int length) {
		// Set before "pin" is added, for the same reason as the decode above.
		decoded = Arrays.<Object>asList(random, pinBlock, length);
		add("pin");
	}

	@Override
	public void onWaitingForPinEnter(SwiperController c) {
		add("waitingForPin");
	}

	@Override
	public void onRequestSelectApplication(EmvTransInfo info) {
		add("selectApplication");
	}

	@Override
	public void onRequestTransferConfirm(EmvTransInfo info) {
		add("transferConfirm");
	}

	@Override
	public void onRequestPinEntry(EmvTransInfo info) {
		add("pinEntry");
	}

	@Override
	public void onRequestOnline(EmvTransInfo info) {
		// Stored before the event is added, so a waiter on "online" finds emvInfo set.
		emvInfo = info;
		add("online");
	}

	@Override
	public void onEmvFinished(boolean success, EmvTransInfo info) {
		emvInfo = info;
		add("emvFinished:" + success);
	}

	@Override
	public void onFallback(EmvTransInfo info) {
		add("fallback");
	}

	/**
	 * The EMV error has no code and gets its own prefix, so it is never confused with the
	 * controller's "error:code:message".
	 */
	@Override
	public void onError(String message) {
		add("emvError:" + message);
	}

	// The same events as an adapter reports them, without the controller.

	@Override
	public void onCardSwipeDetected() {
		// Adapter callbacks forward with a null controller and record the same strings, so a test
		// cannot tell an adapter's event from the controller's.
		onCardSwipeDetected(null);
	}

	@Override
	public void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length,
			int track3Length, String randomNumber, String maskedPAN, String expiryDate, String cardHolderName) {
		onDecodeCompleted(null, formatID, ksn, encTracks, track1Length, track2Length, track3Length, randomNumber,
				maskedPAN, expiryDate, cardHolderName);
	}

	@Override
	public void onDecodeError(SwiperDecodeResult result) {
		onDecodeError(null, result);
	}

	@Override
	public void onDecodingStart() {
		onDecodingStart(null);
	}

	@Override
	public void onDevicePlugged() {
		onDevicePlugged(null);
	}

	@Override
	public void onDeviceUnplugged() {
		onDeviceUnplugged(null);
	}

	@Override
	public void onError(int code, String message) {
		onError(null, code, message);
	}

	@Override
	public void onInterrupted() {
		onInterrupted(null);
	}

	@Override
	public void onNoDeviceDetected() {
		onNoDeviceDetected(null);
	}

	@Override
	public void onTimeout() {
		onTimeout(null);
	}

	@Override
	public void onWaitingForCardSwipe() {
		onWaitingForCardSwipe(null);
	}

	/**
	 * This event has only the adapter form, so it is recorded directly.
	 */
	@Override
	public void onWaitingForDevice() {
		add("waitingForDevice");
	}

	@Override
	public void onPinInputCompleted(String random, String pinBlock, int length) {
		onPinInputCompleted(null, random, pinBlock, length);
	}

	@Override
	public void onWaitingForPinEnter() {
		onWaitingForPinEnter(null);
	}

	@Override
	public void onResetScreenCompleted() {
		onResetScreenCompleted(null);
	}
}
