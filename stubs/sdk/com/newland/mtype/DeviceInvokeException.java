/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype;

public class DeviceInvokeException extends RuntimeException {
	public DeviceInvokeException(String message) {
		super(message);
	}
}
