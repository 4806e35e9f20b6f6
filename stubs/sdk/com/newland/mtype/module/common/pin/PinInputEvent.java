/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype.module.common.pin;

import com.newland.mtype.event.DeviceEvent;

public class PinInputEvent implements DeviceEvent {
	private final boolean success;
	private final boolean userCanceled;
	private final Exception exception;
	private byte[] randomNum;
	private byte[] encrypPin;
	private int inputLen;

	/** A finished entry: the encrypted PIN block, the random number it was made with and the PIN length. */
	public PinInputEvent(byte[] randomNum, byte[] encrypPin, int inputLen) {
		this.success = true;
		this.userCanceled = false;
		this.exception = null;
		this.randomNum = randomNum;
		this.encrypPin = encrypPin;
		this.inputLen = inputLen;
	}

	/** An entry that was cancelled (exception null) or failed. */
	public PinInputEvent(boolean userCanceled, Exception exception) {
		this.success = false;
		this.userCanceled = userCanceled;
		this.exception = exception;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isUserCanceled() {
		return userCanceled;
	}

	public boolean isFailed() {
		return !success && !userCanceled;
	}

	public Exception getException() {
		return exception;
	}

	public byte[] getRandomNum() {
		return randomNum;
	}

	public byte[] getEncrypPin() {
		return encrypPin;
	}

	public int getInputLen() {
		return inputLen;
	}
}
