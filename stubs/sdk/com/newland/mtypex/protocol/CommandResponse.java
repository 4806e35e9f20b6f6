/* Stand-in for the Newland device SDK command framework (com.newland.mtypex), which is not served: only the members the project calls. */
package com.newland.mtypex.protocol;

/** A device answer: status 0 is success, STATUS_TIMEOUT means the device gave up waiting. */
public class CommandResponse {
	public static final int STATUS_OK = 0;
	public static final int STATUS_FAILED = 1;
	public static final int STATUS_TIMEOUT = 2;

	private int status;
	private Exception exception;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/** Set when no answer came back at all. */
	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
}
