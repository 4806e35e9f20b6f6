package com.fenvetix.cswiper2.command;

import android.os.Handler;

/**
 * One reader command for the CommandQueue: its code (the reader operation), an argument, and the
 * handler that gets the reply as a Message with the same code. The queue runs nothing until
 * ready says the port is open.
 */
public class CommandMessage {
	public static volatile boolean ready = false;

	final int what;
	final Object obj;
	final Handler handler;

	public CommandMessage(int what, Object obj, Handler handler) {
		this.what = what;
		this.obj = obj;
		this.handler = handler;
	}
}
