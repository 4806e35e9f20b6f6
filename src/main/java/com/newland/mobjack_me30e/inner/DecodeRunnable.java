/*
 * Runnable that calls send once on the given SerialSender each time it runs.
 */
package com.newland.mobjack_me30e.inner;

class DecodeRunnable implements Runnable {

	final SerialSender decoder;

	DecodeRunnable( SerialSender d ){
		decoder = d;
	}

	@Override
	public void run() {
		this.decoder.send();
	}
	
}
