package com.fenvetix.cswiper2.command;

import android.os.Bundle;
import android.os.Message;

import com.fenvetix.cswiper.util.ReaderCommands;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs reader commands one after another on one worker thread, each with the next sequence
 * number, and replies to each with a Message of the same code whose obj is a Bundle:
 * "booValue" for commands that succeed or fail, "strValue" for reads, and "bArrayValue" with the
 * reader's reason when they fail. Before waiting for a swipe (5) the worker announces itself
 * with code 10, so that the swipe can be interrupted; a swipe interrupted or given up (responseFlag,
 * cleared by the abort, 7) gets no reply.
 */
public class CommandQueue {
	private static CommandQueue instance;
	private final LinkedBlockingQueue<CommandMessage> queue = new LinkedBlockingQueue<CommandMessage>();

	public static synchronized CommandQueue getInstance() {
		if (instance == null) {
			instance = new CommandQueue();
		}
		return instance;
	}

	private CommandQueue() {
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						CommandMessage command = queue.take();
						while (!CommandMessage.ready) {
							Thread.sleep(10);
						}
						execute(command);
					} catch (InterruptedException ignored) {
					}
				}
			}
		}, "uart-commands");
		worker.setDaemon(true);
		worker.start();
	}

	public void enqueue(CommandMessage command) {
		queue.offer(command);
	}

	private static int nextSequence() {
		ReaderCommands.ackCount++;
		if (ReaderCommands.ackCount > 0xFF) {
			ReaderCommands.ackCount = 1;
		}
		return ReaderCommands.ackCount;
	}

	private void execute(CommandMessage command) {
		Bundle reply = new Bundle();
		switch (command.what) {
			case 4:
				reply.putBoolean("booValue", ReaderCommands.resetDevice(nextSequence()));
				break;
			case 5:
				Message.obtain(command.handler, 10, Thread.currentThread()).sendToTarget();
				boolean swiped = ReaderCommands.handleRequest(nextSequence());
				if (Thread.interrupted() || ReaderCommands.responseFlag) {
					return;
				}
				reply.putBoolean("booValue", swiped);
				break;
			case 6:
				reply.putString("strValue", ReaderCommands.readReportString(nextSequence()));
				break;
			case 7:
				ReaderCommands.sendAbort(nextSequence());
				ReaderCommands.responseFlag = false;
				break;
			case 129:
				reply.putBoolean("booValue", ReaderCommands.sendCommand129((byte) 0, nextSequence()));
				break;
			case 130:
				reply.putString("strValue", ReaderCommands.readInfo(nextSequence()));
				break;
			default:
				return;
		}
		reply.putByteArray("bArrayValue", ReaderCommands.responseBytes);
		Message.obtain(command.handler, command.what, reply).sendToTarget();
	}
}
