/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype;

public interface Device {
	Module getStandardModule(ModuleType type);

	boolean isAlive();

	void destroy();
}
