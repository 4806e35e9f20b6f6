/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype.conn;

/** How to reach a device. */
public interface DeviceConnParams {
}
