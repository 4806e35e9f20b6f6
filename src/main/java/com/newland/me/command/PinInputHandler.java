package com.newland.me.command;

import com.newland.me.pin.PinInputRequest;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinInputRespKey;
import com.newland.mtypex.protocol.CommandHandler;
import com.newland.mtypex.protocol.CommandResponse;

/**
 * Turns the answer to a PIN input request into a PinInputEvent: enter gives the encrypted PIN
 * block, cancel a cancelled entry, a device timeout or a lost answer a failed one.
 */
public class PinInputHandler implements CommandHandler {
	@Override
	public DeviceEvent onResponse(CommandResponse response) {
		// The order matters: exception, then timeout, then any other non-OK status. Only an OK
		// response is cast to PinInputResponse.
		if (response.getException() != null) {
			return new PinInputEvent(false, response.getException());
		}
		if (response.getStatus() == CommandResponse.STATUS_TIMEOUT) {
			return new PinInputEvent(false, new ProcessTimeoutException("pin input timed out"));
		}
		if (response.getStatus() != CommandResponse.STATUS_OK) {
			return new PinInputEvent(false, null);
		}
		PinInputRequest.PinInputResponse pin = (PinInputRequest.PinInputResponse) response;
		if (pin.getFunctionKey() == PinInputRespKey.CANCEL) {
			// A cancelled entry carries no PIN data and no error.
			return new PinInputEvent(true, null);
		}
		return new PinInputEvent(pin.getRandomNumber(), pin.getEncryptedPinBlock(), pin.getEncryptedPinLength());
	}
}
