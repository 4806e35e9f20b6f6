/*
 * Holds one logger, created when the class loads, that passes each tag and text to Android's info
 * log while its enabled flag is set.
 */
package com.fenvetix.cswiper.util;

import android.util.Log;

public class DebugLog 
{
	private static DebugLog instance;

	private boolean enabled;

	private DebugLog() {
		enabled = true;
	}

	static {
		instance = new DebugLog();
	}

	public void log(String tag, String text) {
		if (enabled)
			Log.i(tag, text);
	}
	
	public static DebugLog getInstance() {
		return instance;
	}
}
