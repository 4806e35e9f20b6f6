/* Stand-in for the Newland device SDK command framework (com.newland.mtypex), which is not served: only the members the project calls. */
package com.newland.mtypex.request;

import com.newland.mtypex.protocol.CommandHandler;

/** A request whose answer is turned into an event by its handler. */
public abstract class HandledCommandRequest extends CommandRequest {
	public abstract CommandHandler getHandler();
}
