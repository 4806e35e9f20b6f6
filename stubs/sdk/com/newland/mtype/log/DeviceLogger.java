/* Stand-in for the Newland device SDK (com.newland.mtype), which is not served: only the members the project calls. */
package com.newland.mtype.log;

import android.util.Log;

public class DeviceLogger {
	private final String tag;

	DeviceLogger(String tag) {
		this.tag = tag;
	}

	public void debug(String message) {
		Log.d(tag, message);
	}

	public void info(String message) {
		Log.i(tag, message);
	}

	public void info(String message, Throwable error) {
		Log.i(tag, message, error);
	}

	public void error(String message) {
		Log.e(tag, message);
	}

	public void error(String message, Throwable error) {
		Log.e(tag, message, error);
	}
}
