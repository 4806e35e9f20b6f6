/* Stand-in for the Newland device SDK command framework (com.newland.mtypex), which is not served: only the members the project calls. */
package com.newland.mtypex.request;

import com.newland.mtypex.protocol.DeviceCommand;

public abstract class CommandRequest implements DeviceCommand {
}
