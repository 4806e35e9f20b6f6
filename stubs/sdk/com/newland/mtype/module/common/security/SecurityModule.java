/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype.module.common.security;

import com.newland.mtype.Module;

public interface SecurityModule extends Module {
	byte[] getSecurityRandom();

	GetDeviceInfo getDeviceInfo();
}
