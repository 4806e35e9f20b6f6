/*
 * Background loop that takes one sample buffer from the owner's queue every 50 ms and looks for a
 * sync preamble. Once it finds one, it gathers buffers into a 55000-sample block. When a buffer's
 * tail no longer shows the signal, it passes the block to WaveDecoder.decode. The owner's running
 * flag ends the loop, and its decoding flag marks when samples are being gathered. Results and
 * errors go to the owner's listener. Exceptions are printed and the loop goes on.
 */
package com.newland.mobjack_me30e.inner;

import com.fenvetix.swiper.CardSwiper;

class DecodeWorker implements Runnable {

	final SignalProcessor owner;

	DecodeWorker(SignalProcessor x) {
		this.owner = x;
	}

	public void run() {
		short[] buffer = null;
		short[] decodeBuffer = new short[55000];
		int decodePos = 0;
		int peakValue = 0;
		while (owner.running) {
			try {
				Thread.sleep(50);
				buffer = owner.queue.dequeue();
				if (buffer == null) {
					continue;
				}
				if (!owner.decoding) {
					int syncResult = WaveDecoder.findSyncIndex(buffer, 0, buffer.length);
					if (syncResult >= 0) {
						// A sync past index 200 starts the block with this buffer; otherwise the
						// buffer kept from the previous pass, if any, stays in front of it.
						if (syncResult > 200) {
							decodePos = 0;
						}
						owner.listener.onDecodingStart();
						owner.decoding = true;
					} else {
						if (peakValue < syncResult) {
							peakValue = syncResult;
						} else {
							if (syncResult >= -3 && peakValue < -50) {
								decodePos = 0;
								System.out.println("Perheps DATA");
							}
							if (syncResult >= -3) {
								peakValue = 0;
							}
						}
						// Without sync only the latest buffer is kept
						decodePos = 0;
					}

				}
				System.arraycopy(buffer, 0, decodeBuffer, decodePos, buffer.length);
				decodePos += buffer.length;
				// Decode when the tail of the newest buffer shows no more strong waves, or when
				// fewer than 2205 free samples remain in the block.
				if (owner.decoding
						&& (WaveDecoder.validateTail(buffer, 0, buffer.length) > 0 
						|| decodePos > 52795)) {
					try {
						if (owner.listener.isDebugEnabled()) {
							System.out.printf("To decode %d samples\n", decodePos);
						}
						DecodeResult rtn = WaveDecoder.decode(decodeBuffer, decodePos);
						if (rtn != null) {
							if (rtn.getStatus() == 0) {
								owner.listener.onDecoded(rtn);
							} else {
								owner.listener.onDecoded(rtn);
							}
						} else {
							owner.listener
									.onDecodeError(CardSwiper.DecodeError.DECODE_UNKNOWN_ERROR);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Reset after every attempt, successful or not, so the next buffer searches
					// for sync again.
					owner.decoding = false;
					decodePos = 0;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		owner.running = false;
	}
}
