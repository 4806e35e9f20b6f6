/* Stand-in for the Newland device SDK command framework (com.newland.mtypex), which is not served: only the members the project calls. */
package com.newland.mtypex.command;

import com.newland.mtypex.DeviceService;
import com.newland.mtypex.protocol.DeviceCommand;

public abstract class AbstractCommand implements DeviceCommand {
	private volatile DeviceService service;

	/** The device the command was last sent to. */
	protected DeviceService getService() {
		return service;
	}

	public void setService(DeviceService service) {
		this.service = service;
	}
}
