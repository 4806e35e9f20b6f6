/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype.module.common.emv;

import com.newland.mtype.DeviceRTException;

public class EmvTransferException extends DeviceRTException {
	public EmvTransferException(String message) {
		super(-1, message);
	}

	public EmvTransferException(String message, Throwable cause) {
		super(-1, message, cause);
	}
}
