/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype;

/** The device did not finish within the time allowed. */
public class ProcessTimeoutException extends DeviceRTException {
	public ProcessTimeoutException(String message) {
		super(-2, message);
	}
}
