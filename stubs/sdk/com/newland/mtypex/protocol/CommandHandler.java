/* Stand-in for the Newland device SDK command framework (com.newland.mtypex), which is not served: only the members the project calls. */
package com.newland.mtypex.protocol;

import com.newland.mtype.event.DeviceEvent;

/** Turns the answer to a handled request (or its failure, in getException) into an event. */
public interface CommandHandler {
	DeviceEvent onResponse(CommandResponse response);
}
