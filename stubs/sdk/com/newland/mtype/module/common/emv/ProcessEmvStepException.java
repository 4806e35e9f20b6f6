/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype.module.common.emv;

import com.newland.mtype.DeviceRTException;

/** A kernel step ended with a result code the flow does not expect. */
public class ProcessEmvStepException extends DeviceRTException {
	public ProcessEmvStepException(int code, String message) {
		super(code, message);
	}
}
