package com.fenvetix.readers;

import cn.com.melrevik.cube.util.CubeHandle;
import cn.com.melrevik.cube.util.os.CubeDriverJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the native cube-jni driver with a cube audio reader behind it: the reader answers
 * the empty command with its KSN and,
 * once asked to wait for a card, with what the holder swipes (a reply ends in the status word
 * 90 00 on success).
 */
@Implements(CubeDriverJni.class)
public class ShadowCubeDriverJni {
	/**
	 * Cards queued by the test. A wait for a card takes one card, so a card must be queued before
	 * that wait ends or the wait fails.
	 */
	static final BlockingQueue<byte[]> swipes = new LinkedBlockingQueue<byte[]>();
	/**
	 * Written by the reader's calls and read back through getLastError, possibly from another
	 * thread.
	 */
	private static volatile int lastError;

	@Implementation
	protected static void __staticInitializer__() {
		// Replaces the class's static initializer; only the loaded flag is set.
		ReflectionHelpers.setStaticField(CubeDriverJni.class, "loaded", true);
	}

	@Implementation
	protected static int init(int inRate, int outRate, int format, int frames) {
		return 0;
	}

	@Implementation
	protected byte[] getSpeedParam() {
		return new byte[]{0x07, 0x15, 0x12};
	}

	@Implementation
	protected boolean setSpeedParam(byte[] param) {
		return true;
	}

	@Implementation
	protected int pushData(short[] samples) {
		return samples.length;
	}

	@Implementation
	protected boolean giveUp() {
		lastError = -1;
		return true;
	}

	@Implementation
	protected int getLastError() {
		return lastError;
	}

	@Implementation
	protected byte[] executeExt(CubeHandle handle, byte[] command, int repeats) {
		// The empty command gets a fixed KSN reply ending in 90 00. Every other command gets a
		// bare 90 00.
		return command.length == 0 ? new byte[]{(byte) 0xCB, (byte) 0xC3, 0, 0, 0, 0, 0, 0x2A, (byte) 0x90, 0}
				: new byte[]{(byte) 0x90, 0};
	}

	@Implementation
	protected byte[] processCmd(CubeHandle handle, byte[] command, int sendLength, int waitMillis) throws InterruptedException {
		lastError = 0;
		if (command != null) {
			return new byte[]{(byte) 0x90, 0};
		}
		// A null command means waiting for a card. With nothing queued within waitMillis it
		// returns null and sets lastError to -1.
		byte[] card = swipes.poll(waitMillis, TimeUnit.MILLISECONDS);
		if (card == null) {
			lastError = -1;
		}
		return card;
	}
}
