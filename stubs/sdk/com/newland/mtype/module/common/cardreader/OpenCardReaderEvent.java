/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEvent;

/** Result of opening the card reader: the readers a card was presented to, or the failure. */
public class OpenCardReaderEvent implements DeviceEvent {
	private ModuleType[] openedCardReaders;
	private Exception exception;

	public OpenCardReaderEvent() {
	}

	public OpenCardReaderEvent(ModuleType[] openedCardReaders) {
		this.openedCardReaders = openedCardReaders;
	}

	public OpenCardReaderEvent(Exception exception) {
		this.exception = exception;
	}

	public Exception getException() {
		return exception;
	}

	public ModuleType[] getOpenedCardReaders() {
		return openedCardReaders;
	}

	public boolean isSuccess() {
		return openedCardReaders != null && openedCardReaders.length > 0;
	}

	/** No card and no failure: the read was cancelled. */
	public boolean isUserCanceled() {
		return exception == null && !isSuccess();
	}
}
