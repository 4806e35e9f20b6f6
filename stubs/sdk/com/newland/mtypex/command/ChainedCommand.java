/* Stand-in for the Newland device SDK command framework (com.newland.mtypex), which is not served: only the members the project calls. */
package com.newland.mtypex.command;

import com.newland.mtypex.DeviceService;
import com.newland.mtypex.protocol.DeviceCommand;

import java.util.concurrent.TimeUnit;

/** A long-running command that the related command ends on the device. */
public abstract class ChainedCommand extends AbstractCommand {
	public abstract DeviceCommand getRelatedCommand();

	public void cancel() {
		DeviceService service = getService();
		if (service != null) {
			service.execute(getRelatedCommand(), 10, TimeUnit.SECONDS);
		}
	}
}
