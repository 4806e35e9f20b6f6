/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype;

/** A device call that failed; code is the device's or the SDK's error code. */
public class DeviceRTException extends RuntimeException {
	private final int code;

	public DeviceRTException(int code, String message) {
		super(message);
		this.code = code;
	}

	public DeviceRTException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
