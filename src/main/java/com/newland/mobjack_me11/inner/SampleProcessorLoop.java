/*
 * Decoding loop that reads sample chunks every 50 ms and scans each one for the start of a signal.
 * Once a signal starts, it collects chunks into one buffer until the tail appears or the buffer
 * nears full, then Manchester-decodes the whole buffer. The shared signalFound flag switches
 * between the two phases, and the SwipeController receives onSignalFound and onFrameDecoded.
 */
package com.newland.mobjack_me11.inner;

class SampleProcessorLoop implements Runnable {
	final SampleProcessor processor;

	SampleProcessorLoop(SampleProcessor processor) {
		this.processor = processor;
	}

	public void run() {
		int len = 0;
		int trackScore = 0;
		// The 52795 threshold leaves room for one chunk of at most 2205 samples. A larger chunk
		// makes the copy throw, and the outer catch drops it.
		short[] trackBuffer = new short[55000];
		CycleInfo cycleInfo = new CycleInfo();

		while (true) {
			if (!processor.running) {
				processor.running = false;
				return;
			}
			try {
				Thread.sleep(50L);
				short[] toDecodeTrack = processor.sampleSource.read();
				if (toDecodeTrack == null)
					continue;

				// wave track
				if (!processor.signalFound) {
					cycleInfo = ManchesterDecoder.scanForCycles(
							toDecodeTrack, 0, toDecodeTrack.length);
					int cycleflag = cycleInfo.status;
					if (cycleflag >= 0) {
						if (cycleflag > 200) {
							len = 0;
						}

						processor.listener.onSignalFound();
						processor.signalFound = true;
					} else {
						// Negative results raise trackScore as they rise. A result of -3 or above
						// resets it, and logs only when it follows a score below -50.
						if (trackScore < cycleflag) {
							trackScore = cycleflag;
						} else {
							if ((cycleflag >= -3) && (trackScore < -50)) {
								len = 0;
								System.out.println("Perheps DATA");
							}

							if (cycleflag >= -3)
								trackScore = 0;
						}
						len = 0;
					}

				}

				if (processor.signalFound) {
					System.arraycopy(toDecodeTrack, 0, trackBuffer, len,
							toDecodeTrack.length);
					len += toDecodeTrack.length;

					if ((ManchesterDecoder.validateTail(toDecodeTrack, 0,
							toDecodeTrack.length) > 0) || (len > 52795)) {
						try {
							if (processor.listener.isDebugEnabled()) {
								System.out.printf("To decode %d samples\n",
										new Object[] { Integer.valueOf(len) });
							}

							// cycleInfo still holds the scan that found the signal, because no
							// scan runs while signalFound is set, so its timing is what guides
							// decoding.
							DecodeResult decodeCode = ManchesterDecoder
									.decodeManchester(cycleInfo.timing,
											trackBuffer, len);

							if (decodeCode != null) {
								int cycleflag = decodeCode.status;
								processor.listener.onFrameDecoded(decodeCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Returns to searching after every attempt, whether it succeeded or not.
						processor.signalFound = false;
						len = 0;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
