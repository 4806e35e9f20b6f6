/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype;

import com.newland.mtype.event.DeviceEvent;

/** Sent when the link to the device closes. */
public class ConnectionCloseEvent implements DeviceEvent {
}
