/* Stand-in for the Newland device SDK command framework (com.newland.mtypex), which is not served: only the members the project calls. */
package com.newland.mtypex;

import com.newland.mtype.event.DeviceEvent;
import com.newland.mtypex.protocol.CommandResponse;

public class ResponseEvents {
	public interface EventFactory {
		DeviceEvent createEvent(CommandResponse response);
	}
}
