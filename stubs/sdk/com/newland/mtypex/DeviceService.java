/* Stand-in for the Newland device SDK command framework (com.newland.mtypex), which is not served: only the members the project calls. */
package com.newland.mtypex;

import com.newland.mtype.Device;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.DeviceCommand;

import java.util.concurrent.TimeUnit;

public interface DeviceService {
	/** Sends the command and reads the answer; throws ProcessTimeoutException when none comes in time. */
	CommandResponse execute(DeviceCommand command, long timeout, TimeUnit unit);

	Device getOwner();
}
