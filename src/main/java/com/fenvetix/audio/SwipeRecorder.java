/*
 * Runs one command exchange with a card reader over audio: it sets the music stream volume, plays
 * an encoded command on a helper thread, and records the microphone in 882-sample frames (20 ms at
 * 44100 Hz). Each frame is IIR-filtered, and once its mean power crosses a threshold, the two
 * quiet frames before it and a fixed number of frames after it are gathered and passed to
 * CardResponseDecoder. Results go into fields read by the getters, and each state change is posted
 * to the Handler. run must be called on a worker thread; stop ends the loop from outside, and
 * stopWithStatus releases both audio objects and restores the saved volume.
 */
package com.fenvetix.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.fenvetix.audio.decode.DecodeError;

import java.lang.reflect.Array;

final class SwipeRecorder implements Runnable {
	private Context context;
	private CommandEncoder.Command command;
	private AudioManager audioManager;
	private AudioRecord recorder;
	private AudioTrack playbackTrack;
	private Thread playbackThread;
	private PlaybackTask playbackTask;
	private RecordState state;
	private Handler handler;
	/**
	 * Encoded command audio, built in runSession; its byte length also sets the lead and retry
	 * frame counts in recordLoop.
	 */
	private byte[] commandAudio;
	/**
	 * Second command played only after a card decodes under ENABLE_SWIPE_WITH_PIN.
	 */
	private byte[] pinCommandAudio;
	private int keyIndex;
	private String[] workingKeyNames;
	private String[] workingKeyValues;
	/**
	 * Card-wait timeout in 20 ms frames, derived in the constructor.
	 */
	private int maxWaitFrames;
	/**
	 * Music stream volume at construction, put back by stopWithStatus.
	 */
	private int originalVolume;
	private int targetVolume;
	private boolean encrypted;
	private boolean extended;
	private boolean infoRequest;
	private boolean ksnRequest;
	private boolean swipeRequest;
	private boolean running;
	/**
	 * Capture buffers and counters are static, so every instance shares them; recordLoop
	 * reinitialises them at the start of each session.
	 */
	private static int pendingCount;
	/**
	 * Ring of the last two below-threshold frames, so the start of a response that begins
	 * mid-frame is not lost.
	 */
	private static short[][] pendingFrames;
	private static int signalFrames;
	private static int frameCount;
	/**
	 * Frames to collect after the trigger frame before decoding; recordLoop and the PIN/EPB steps
	 * change it.
	 */
	private static int leadFrames;
	private static int timeoutFrames;
	/**
	 * Sized leadFrames + 3 rows: up to two pending frames, the trigger frame, then leadFrames
	 * more.
	 */
	private static short[][] swipeFrames;
	private static int swipeFrameIndex;
	private static boolean signalDetected;
	private static int framesSinceCheck;

	/**
	 * Chunk size for PlaybackTask writes, matching the 8-bit stereo 44100 Hz format the track is
	 * built with.
	 */
	private static int bufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT);
	private String track1;
	private String ksn;
	private String track2;
	private int expiryYear;
	private int expiryMonth;
	private int serviceCode;
	private String cardData1;
	private String cardData2;
	private String cardData3;
	private String cardholderName;
	private String cardNumber;
	private String epbData1;
	private String epbData2;
	private String pin;
	private DecodeError decodeResult;
	private String firmwareVersion;
	private String batteryVoltage;

	public SwipeRecorder(Handler handler, Context context, CommandEncoder.Command command, double maxRecordDuration, int targetVolume, boolean encrypted, boolean extended) {
		this.commandAudio = null;
		this.pinCommandAudio = null;
		this.keyIndex = 0;
		this.workingKeyNames = null;
		this.workingKeyValues = null;
		this.firmwareVersion = "";
		this.batteryVoltage = "";
		this.track1 = "";
		this.ksn = "";
		this.track2 = "";
		this.expiryYear = 0;
		this.expiryMonth = 0;
		this.serviceCode = 0;
		this.cardData1 = "";
		this.cardData2 = "";
		this.cardData3 = "";
		this.cardholderName = "";
		this.cardNumber = "";
		this.epbData1 = "";
		this.epbData2 = "";
		this.pin = "";
		this.handler = handler;
		this.context = context;
		this.command = command;
		// Adds two seconds and converts to 20 ms frames; for example, 10.0 gives (10 + 2) * 50 =
		// 600 frames.
		this.maxWaitFrames = (int)((maxRecordDuration + 2.0) * 50.0);
		this.running = false;
		this.state = SwipeRecorder.RecordState.IDLE;
		// These three flags choose the lead and timeout frame counts, the timeout status and the
		// decode branch; a command outside all three only gets the default lead and timeout
		// values.
		this.infoRequest = this.command == CommandEncoder.Command.GET_FIRMWARE_VERSION || this.command == CommandEncoder.Command.GET_BATTERY_VOLTAGE;
		this.ksnRequest = this.command == CommandEncoder.Command.GET_KSN || this.command == CommandEncoder.Command.GET_KSN_BLOCKED || this.command == CommandEncoder.Command.GET_KSN_BY_COMMAND;
		this.swipeRequest = this.command == CommandEncoder.Command.ENABLE_SWIPE || this.command == CommandEncoder.Command.ENABLE_SWIPE_WITH_WK || this.command == CommandEncoder.Command.ENABLE_SWIPE_WITH_PIN;
		this.audioManager = (AudioManager)this.context.getSystemService("audio");
		this.originalVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		this.targetVolume = targetVolume;
		this.encrypted = encrypted;
		this.extended = extended;
	}

	/**
	 * Called from another thread; recordLoop sees running false, exits, and reports INTERRUPTED.
	 * After a decode, the loop also checks state for INTERRUPTED.
	 */
	final void stop() {
		this.running = false;
		this.state = SwipeRecorder.RecordState.INTERRUPTED;
	}

	@Override
	public final void run() {
		this.runSession();
	}

	public final void runSession() {
		this.running = true;
		// THREAD_PRIORITY_URGENT_AUDIO keeps reads from falling behind the 20 ms frame rate.
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		// The volume is changed only if it differs, and stopWithStatus restores originalVolume on
		// every exit path that goes through it.
		if(this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != this.targetVolume) {
			this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.targetVolume, AudioManager.FLAG_VIBRATE);
		}

		boolean recordingStarted = false;
		boolean recorderReady = false;
		boolean trackReady = false;
		// Releases any recorder left from an earlier session on this instance before a new one is
		// built.
		if(this.recorder != null) {
			this.recorder.stop();
			this.recorder.release();
		}

		// Mono 16-bit capture at the same 44100 Hz rate as playback, with a 44100-byte internal
		// buffer.
		this.recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, 44100);
		if(this.recorder != null) {
			if(this.recorder.getState() != AudioRecord.STATE_UNINITIALIZED) {
				recorderReady = true;
			} else {
				this.recorder.release();
				this.recorder = null;
			}
		}

		if(!recorderReady) {
			this.stopWithStatus(SwipeRecorder.RecordState.FAIL_TO_START, "Failed to start recording.");
			return;
		}

		if(this.playbackTrack != null) {
			this.playbackTrack.stop();
			this.playbackTrack.release();
		}

		// Each failure before recording starts reports FAIL_TO_START through stopWithStatus, which
		// also releases whatever was already allocated.
		this.playbackTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT, bufferSize, AudioTrack.MODE_STREAM);
		this.playbackTrack.setStereoVolume(1.0F, 1.0F);
		if(this.playbackTrack != null) {
			if(this.playbackTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
				trackReady = true;
			} else {
				this.playbackTrack.release();
				this.playbackTrack = null;
			}
		}

		if(!trackReady) {
			this.stopWithStatus(SwipeRecorder.RecordState.FAIL_TO_START, "Failed to start recording.");
			return;
		}

		// For PIN entry, ENABLE_SWIPE is sent first and PIN_ENTRY is kept until a card decodes
		// successfully.
		if(this.command == CommandEncoder.Command.ENABLE_SWIPE_WITH_PIN) {
			this.commandAudio = CommandEncoder.encodeCommand(CommandEncoder.Command.ENABLE_SWIPE, this.encrypted, this.extended);
			this.pinCommandAudio = CommandEncoder.encodeCommand(CommandEncoder.Command.PIN_ENTRY, this.encrypted, this.extended);
		} else if(this.command == CommandEncoder.Command.ENABLE_SWIPE_WITH_WK) {
			this.commandAudio = CommandEncoder.encodeEnableSwipeWithKeys(this.command, this.extended, this.keyIndex, this.workingKeyNames, this.workingKeyValues);
		} else {
			this.commandAudio = CommandEncoder.encodeCommand(this.command, this.encrypted, this.extended);
		}

		// A short delay on one device model before the first playback.
		if(Build.MODEL.equalsIgnoreCase("LG-P970")) {
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Playback starts before recording so the command goes out while the microphone listens
		// for the reply on the same timeline.
		if(!this.startPlayback(this.commandAudio)) {
			this.stopWithStatus(SwipeRecorder.RecordState.FAIL_TO_START, "Failed to start recording.");
			return;
		}

		if(this.recorder != null && this.recorder.getState() != AudioRecord.STATE_UNINITIALIZED) {
			this.recorder.startRecording();
			recordingStarted = true;
		}

		if(!recordingStarted) {
			this.stopWithStatus(SwipeRecorder.RecordState.FAIL_TO_START, "Failed to start recording.");
			return;
		}

		this.recordLoop();
	}

	/**
	 * Drops both held quiet frames; the rows are rebuilt as new frames arrive.
	 */
	private static void resetPending() {
		for(int i = 0; i < 2; ++i) {
			pendingFrames[i] = null;
		}

		pendingCount = 0;
	}

	/**
	 * Clears capture progress but keeps frameCount, so callers reset that themselves if the
	 * timeout should restart.
	 */
	private void resetSwipeBuffer() {
		resetPending();
		signalFrames = 0;
		swipeFrames = (short[][])Array.newInstance(Short.TYPE, new int[]{SwipeRecorder.leadFrames + 2 + 1, 882});
		swipeFrameIndex = 0;
		signalDetected = false;
	}

	private void recordLoop() {
		short[] readBuffer = new short[882];
		short[] samples = new short[882];
		short[] sampleHistory = new short[4];
		double[] filtered = new double[882];
		double[] filteredHistory = new double[4];
		// Runs the filter once over the still-zero buffer, which leaves both history arrays at
		// zero before the first real frame.
		System.arraycopy(readBuffer, 0, samples, 0, readBuffer.length);
		applyIirFilter(2, samples, sampleHistory, filtered, filteredHistory, 882);
		System.arraycopy(samples, samples.length - 4, sampleHistory, 0, 4);
		System.arraycopy(filtered, filtered.length - 4, filteredHistory, 0, 4);
		pendingFrames = (short[][])Array.newInstance(Short.TYPE, new int[]{2, 882});
		pendingCount = 0;
		// Bytes to seconds: 8-bit stereo is 2 bytes per sample, so 88200 bytes make one second;
		// 44100 bytes gives 0.5 s, or 25 frames.
		double duration = (double)this.commandAudio.length / 88200.0;
		double commandFrames = duration * 50.0;
		leadFrames = 0;
		timeoutFrames = 0;
		if(this.infoRequest) {
			leadFrames = 5;
			timeoutFrames = 50;
		} else if(this.ksnRequest) {
			// With a 25-frame command, KSN capture waits 31 frames after the trigger and gives up
			// after 50 frames without a signal.
			leadFrames = (int)commandFrames + 6;
			timeoutFrames = (int)commandFrames + 25;
		} else {
			// Card swipes collect 42 frames (0.84 s) after the trigger and wait up to
			// maxWaitFrames for one.
			leadFrames = 42;
			timeoutFrames = this.maxWaitFrames;
		}

		frameCount = 0;
		signalFrames = 0;
		framesSinceCheck = 0;
		swipeFrames = (short[][])Array.newInstance(Short.TYPE, new int[]{leadFrames + 2 + 1, 882});
		swipeFrameIndex = 0;
		// Without working keys the reader accepts swipes right away
		boolean swipeEnabled = this.command != CommandEncoder.Command.ENABLE_SWIPE_WITH_WK;
		signalDetected = false;
		if(this.infoRequest) {
			// ENABLE_SWIPE_WITH_WK gets no recording state here; it is announced only after the
			// reader confirms the keys.
			this.notifyState(SwipeRecorder.RecordState.RECORDING_INFO, "");
		} else if(this.ksnRequest) {
			this.notifyState(SwipeRecorder.RecordState.RECORDING_KSN, "");
		} else if(this.command == CommandEncoder.Command.ENABLE_SWIPE || this.command == CommandEncoder.Command.ENABLE_SWIPE_WITH_PIN) {
			this.notifyState(SwipeRecorder.RecordState.RECORDING_CARD, "");
		}

		while(this.running) {
			// A blocking read of one 20 ms frame; a negative count is an AudioRecord error code
			// and ends the session.
			int numRead = this.recorder.read(readBuffer, 0, 882);
			if(numRead < 0) {
				this.stopWithStatus(SwipeRecorder.RecordState.ERROR, "Record failed.");
				return;
			}

			System.arraycopy(readBuffer, 0, samples, 0, readBuffer.length);
			++frameCount;
			++framesSinceCheck;
			// Timeout only applies before a response starts; once signalDetected is set, capture
			// runs until leadFrames frames are collected.
			if(frameCount >= timeoutFrames && !signalDetected) {
				if(this.command == CommandEncoder.Command.GET_FIRMWARE_VERSION) {
					this.stopWithStatus(SwipeRecorder.RecordState.NO_FIRMWARE_VERSION_DETECTED, "");
					return;
				}

				if(this.command == CommandEncoder.Command.GET_BATTERY_VOLTAGE) {
					this.stopWithStatus(SwipeRecorder.RecordState.NO_BATTERY_VOLTAGE_DETECTED, "");
					return;
				}

				if(this.ksnRequest) {
					this.stopWithStatus(SwipeRecorder.RecordState.NO_KSN_DETECTED, "");
					return;
				}

				if(this.swipeRequest) {
					this.stopWithStatus(SwipeRecorder.RecordState.TIMEOUT, "");
					return;
				}
			}

			// Resend the working keys until the reader confirms them
			if(this.command == CommandEncoder.Command.ENABLE_SWIPE_WITH_WK && !swipeEnabled && !signalDetected) {
				// A 0.5 s command gives 25 + 17 = 42 frames between resends; a resend happens only
				// if another full interval fits before the 100-frame (2 s) limit.
				int retryInterval = (int)(duration * 50.0) + 17;
				if(frameCount >= 100) {
					this.stopWithStatus(SwipeRecorder.RecordState.WORKING_KEYS_RECEIVE_FAILED, "");
					return;
				}

				if(framesSinceCheck >= retryInterval && frameCount + retryInterval < 100) {
					framesSinceCheck = 0;
					this.resetSwipeBuffer();
					if(!this.startPlayback(this.commandAudio)) {
						this.stopWithStatus(SwipeRecorder.RecordState.FAIL_TO_START, "Failed to start recording.");
						return;
					}
				}
			}

			// Filters only numRead samples, then saves the last four input and output values so
			// the next frame continues the filter without a gap.
			applyIirFilter(2, samples, sampleHistory, filtered, filteredHistory, numRead);
			System.arraycopy(samples, samples.length - 4, sampleHistory, 0, 4);
			System.arraycopy(filtered, filtered.length - 4, filteredHistory, 0, 4);
			double power = 0.0;
			if(numRead != 0) {
				double filteredPower = 0.0;
				for(double value : filtered) {
					filteredPower += value * value;
				}

				// Mean square of the filtered frame, compared with 300000 below to detect a
				// response.
				power = filteredPower / (double)numRead;
			}

			if(!signalDetected) {
				// Power above the threshold marks the start of the reader's response
				if(power > 300000.0) {
					signalDetected = true;
					++signalFrames;
					// The held quiet frames are copied in oldest first, ahead of the trigger
					// frame; signalFrames counts the trigger frame as 1.
					for(int i = 0; i < 2; ++i) {
						if(pendingFrames[i] != null) {
							System.arraycopy(pendingFrames[i], 0, swipeFrames[swipeFrameIndex++], 0, numRead);
							--pendingCount;
						}
					}

					System.arraycopy(samples, 0, swipeFrames[swipeFrameIndex++], 0, numRead);
					continue;
				}

				// With both slots full, the oldest frame is dropped and the newer one moves to
				// slot 0, so slot 1 takes the current frame.
				if(pendingCount == 2) {
					for(int i = 0; i <= 0; ++i) {
						pendingFrames[0] = null;
						pendingFrames[0] = pendingFrames[1];
						pendingFrames[1] = null;
					}

					pendingCount = 1;
				}

				if(pendingFrames.length > 0) {
					short[] frame = new short[numRead];
					System.arraycopy(samples, 0, frame, 0, numRead);
					pendingFrames[pendingCount] = frame;
					++pendingCount;
				}

				continue;
			}

			System.arraycopy(samples, 0, swipeFrames[swipeFrameIndex++], 0, numRead);
			// Fires when leadFrames frames have followed the trigger; for leadFrames 42, that is
			// the 43rd collected signal frame, filling at most 45 rows.
			if(++signalFrames - 1 == leadFrames) {
				if(this.state == RecordState.RECORDING_CARD) {
					this.notifyState(RecordState.DECODING_CARD, "");
				}

				// decodeBuffer reads this.state to tell PIN and EPB failures apart, so the
				// notifyState calls before it matter.
				RecordState result = decodeBuffer(swipeFrames, swipeFrameIndex);
				if(this.state == RecordState.INTERRUPTED) {
					this.stopWithStatus(RecordState.INTERRUPTED, "Interrupted.");
					return;
				}

				if(result == RecordState.DECODE_FIRMWARE_VERSION_SUCCESS || result == RecordState.DECODE_BATTERY_VOLTAGE_SUCCESS || result == RecordState.DECODE_KSN_SUCCESS) {
					this.stopWithStatus(result, "");
					return;
				}

				if(result == RecordState.DECODE_CARD_SUCCESS) {
					// For PIN entry, capture restarts with a 6-frame lead and a 3000-frame (60 s)
					// timeout while PIN_ENTRY plays.
					if(this.command == CommandEncoder.Command.ENABLE_SWIPE_WITH_PIN) {
						frameCount = 0;
						leadFrames = 6;
						timeoutFrames = 3000;
						this.resetSwipeBuffer();
						this.notifyState(RecordState.RECORDING_PIN, "1");
						if(!this.startPlayback(this.pinCommandAudio)) {
							this.stopWithStatus(RecordState.FAIL_TO_START, "Failed to start recording.");
							return;
						}

						continue;
					}

					this.stopWithStatus(result, "DecodeResult: " + this.decodeResult.name());
					return;
				}

				if(result == RecordState.DECODE_PIN_SUCCESS) {
					// Each decoded PIN value is reported. "D" moves to EPB capture with a 50-frame
					// lead and 100-frame timeout, "E" ends as TIMEOUT, and any other value keeps
					// listening without resetting frameCount.
					this.notifyState(RecordState.DECODE_PIN_SUCCESS, this.pin);
					if(this.pin.equalsIgnoreCase("D")) {
						this.notifyState(RecordState.RECORDING_EPB, "");
						frameCount = 0;
						leadFrames = 50;
						timeoutFrames = 100;
						this.resetSwipeBuffer();
						continue;
					}

					if(this.pin.equalsIgnoreCase("E")) {
						this.stopWithStatus(RecordState.TIMEOUT, "");
						return;
					}

					this.notifyState(RecordState.RECORDING_PIN, "0");
					this.resetSwipeBuffer();
					continue;
				}

				if(result == RecordState.DECODE_EPB_SUCCESS) {
					this.stopWithStatus(result, "");
					return;
				}

				this.stopWithStatus(result, "DecodeResult: " + this.decodeResult.name());
				return;
			}

			// Checked on the seventh collected frame; when leadFrames is also 6, the full decode
			// above has already run on that frame.
			if(signalFrames - 1 == 6 && this.swipeRequest) {
				// Power already below the threshold means a short reply, decoded now as a status
				// rather than waiting for leadFrames.
				if(!(power > 300000.0)) {
					RecordState initResult = decodeBuffer(swipeFrames, swipeFrameIndex);
					if(this.state == RecordState.INTERRUPTED) {
						this.stopWithStatus(RecordState.INTERRUPTED, "Interrupted.");
						return;
					}

					if(initResult == RecordState.TIMEOUT) {
						this.stopWithStatus(RecordState.TIMEOUT, "Card swipe Timeout.");
						return;
					}

					if(this.decodeResult == DecodeError.DECODE_SWIPE_FAIL) {
						this.stopWithStatus(initResult, "");
						return;
					}

					// With working keys, a short reply must confirm them; after that, later short
					// bursts are discarded and the timeout restarts from zero.
					if(this.command == CommandEncoder.Command.ENABLE_SWIPE_WITH_WK) {
						if(initResult == RecordState.INVALID_WORKING_KEYS) {
							this.stopWithStatus(RecordState.INVALID_WORKING_KEYS, "");
							return;
						}

						if(initResult == RecordState.CARD_SWIPE_ENABLED) {
							this.notifyState(RecordState.RECORDING_CARD, "");
							swipeEnabled = true;
						}

						if(!swipeEnabled) {
							this.stopWithStatus(RecordState.WORKING_KEYS_RECEIVE_FAILED, "");
							return;
						}

						this.notifyState(RecordState.RECORDING_CARD, "");
						frameCount = 0;
						this.resetSwipeBuffer();
					}

					continue;
				}

				// Still loud on the seventh frame with swipes enabled: the card or EPB data is
				// still arriving, so progress is reported and capture continues.
				if(swipeEnabled) {
					if(this.state == RecordState.RECORDING_CARD) {
						this.notifyState(RecordState.CARD_SWIPE_DETECTED, "");
						continue;
					}

					if(this.state == RecordState.RECORDING_EPB) {
						this.notifyState(RecordState.EPB_DETECTED, "");
					}

					continue;
				}

				// A long reply before the keys are confirmed ends the session as
				// WORKING_KEYS_RECEIVE_FAILED, even after CARD_SWIPE_ENABLED has been reported.
				if(this.command == CommandEncoder.Command.ENABLE_SWIPE_WITH_WK) {
					RecordState keyResult = this.decodeBuffer(swipeFrames, swipeFrameIndex);
					if(keyResult == RecordState.INVALID_WORKING_KEYS) {
						this.stopWithStatus(RecordState.INVALID_WORKING_KEYS, "");
						return;
					}

					if(keyResult == RecordState.CARD_SWIPE_ENABLED) {
						this.notifyState(RecordState.RECORDING_CARD, "");
					}

					this.stopWithStatus(RecordState.WORKING_KEYS_RECEIVE_FAILED, "");
					return;
				}
			}
		}

		if(this.state == RecordState.INTERRUPTED) {
			this.stopWithStatus(RecordState.INTERRUPTED, "Interrupted.");
		}
	}

	/**
	 * Joins the first frameCount rows into one sample array, decodes it, and turns the result into
	 * a RecordState; parsed values and decodeResult are stored in fields for the getters.
	 */
	private RecordState decodeBuffer(short[][] frames, int frameCount) {
		int totalSamples = frameCount * 882;
		short[] samples = new short[totalSamples];
		boolean valid = false;
		int offset = 0;

		// Rows are always 882 long, so copying stops exactly after frameCount rows, and later rows
		// are ignored.
		for(short[] frame : frames) {
			if(offset < totalSamples) {
				System.arraycopy(frame, 0, samples, offset, frame.length);
				offset += frame.length;
			}
		}

		char[] response = CardResponseDecoder.decodeResponse(samples);
		// A missing or one-character response takes the failure path for the command type; the
		// state decides PIN, EPB or card failure.
		if(response == null || response.length <= 1) {
			this.decodeResult = CardResponseDecoder.toDecodeResult(response);
			if(this.command == CommandEncoder.Command.GET_FIRMWARE_VERSION) {
				return SwipeRecorder.RecordState.DECODE_FIRMWARE_VERSION_FAIL;
			}

			if(this.command == CommandEncoder.Command.GET_BATTERY_VOLTAGE) {
				return SwipeRecorder.RecordState.DECODE_BATTERY_VOLTAGE_FAIL;
			}

			if(this.ksnRequest) {
				return SwipeRecorder.RecordState.DECODE_KSN_FAIL;
			}

			if(this.swipeRequest) {
				// An abort status counts as a clean timeout, so decodeResult is set to success and
				// not to an error.
				if(CardResponseDecoder.isAbortStatus(response)) {
					this.decodeResult = DecodeError.DECODE_SUCCESS;
					return SwipeRecorder.RecordState.TIMEOUT;
				}

				if(this.state == SwipeRecorder.RecordState.RECORDING_PIN) {
					return SwipeRecorder.RecordState.DECODE_PIN_FAIL;
				}

				if(this.state == SwipeRecorder.RecordState.RECORDING_EPB) {
					return SwipeRecorder.RecordState.DECODE_EPB_FAIL;
				}

				return SwipeRecorder.RecordState.DECODE_CARD_FAIL;
			}
		}

		this.decodeResult = DecodeError.DECODE_SUCCESS;
		if(this.command == CommandEncoder.Command.GET_FIRMWARE_VERSION) {
			String[] fields = CardResponseDecoder.splitFields(response);
			if(fields.length < 4) {
				this.decodeResult = DecodeError.DECODE_UNKNOWN_ERROR;
				return SwipeRecorder.RecordState.DECODE_FIRMWARE_VERSION_FAIL;
			}

			// Firmware version is built from fields 1 to 3 joined by dots; fewer than four fields
			// is a failure.
			this.firmwareVersion = new String(String.valueOf(fields[1]) + "." + fields[2] + "." + fields[3]);
			return SwipeRecorder.RecordState.DECODE_FIRMWARE_VERSION_SUCCESS;
		}

		if(this.command == CommandEncoder.Command.GET_BATTERY_VOLTAGE) {
			double voltage = CardResponseDecoder.getBatteryVoltage(response);
			if(voltage == -1.0D) {
				this.decodeResult = DecodeError.DECODE_UNKNOWN_ERROR;
				return SwipeRecorder.RecordState.DECODE_BATTERY_VOLTAGE_FAIL;
			}

			this.batteryVoltage = Double.toString(voltage);
			return SwipeRecorder.RecordState.DECODE_BATTERY_VOLTAGE_SUCCESS;
		}

		if(this.ksnRequest) {
			this.ksn = CardResponseDecoder.extractFormatData(response);
			if(this.ksn == "") {
				this.decodeResult = DecodeError.DECODE_UNKNOWN_ERROR;
				return SwipeRecorder.RecordState.DECODE_KSN_FAIL;
			}

			return SwipeRecorder.RecordState.DECODE_KSN_SUCCESS;
		}

		// A swipe-enable acknowledgement: the value at index 2 chooses between keys accepted and
		// keys rejected.
		if(CardResponseDecoder.isSwipeCommand(response)) {
			if(CardResponseDecoder.getCharAt2(response) == 1) {
				return SwipeRecorder.RecordState.CARD_SWIPE_ENABLED;
			}

			return SwipeRecorder.RecordState.INVALID_WORKING_KEYS;
		}

		if(CardResponseDecoder.isPinCommand(response)) {
			this.pin = CardResponseDecoder.getHexByte2(response);
			if(this.pin == "") {
				this.decodeResult = DecodeError.DECODE_UNKNOWN_ERROR;
				return SwipeRecorder.RecordState.DECODE_PIN_FAIL;
			}

			// Keeps the decoded hex byte's text from index 1 onward as the PIN value compared in
			// recordLoop.
			this.pin = this.pin.substring(1);
			return SwipeRecorder.RecordState.DECODE_PIN_SUCCESS;
		}

		if(CardResponseDecoder.isEpbCommand(response)) {
			this.epbData1 = CardResponseDecoder.getEpbField1(response);
			this.epbData2 = CardResponseDecoder.getEpbField2(response);
			if(this.epbData1 != "" && this.epbData2 != "") {
				return SwipeRecorder.RecordState.DECODE_EPB_SUCCESS;
			}

			this.decodeResult = DecodeError.DECODE_UNKNOWN_ERROR;
			return SwipeRecorder.RecordState.DECODE_EPB_FAIL;
		}

		// Every card field is extracted before validation, so the getters hold them even when the
		// result is DECODE_CARD_FAIL.
		this.track1 = CardResponseDecoder.getFirstByteHex(response);
		this.ksn = CardResponseDecoder.extractFormatData(response);
		this.track2 = CardResponseDecoder.extractFormatBlock(response);
		this.expiryYear = CardResponseDecoder.getFormatByte(response);
		this.expiryMonth = CardResponseDecoder.getPrimaryCount(response);
		this.serviceCode = CardResponseDecoder.getSecondaryCount(response);
		this.cardholderName = CardResponseDecoder.getSerialHex(response);
		this.cardNumber = CardResponseDecoder.getFormat43Field(response);
		this.cardData1 = CardResponseDecoder.decodeDigits(response);
		this.cardData2 = CardResponseDecoder.decodeBcdPair(response);
		this.cardData3 = CardResponseDecoder.getNameField(response);
		if(this.track1 != "") {
			// Each response format requires its own set of fields
			char formatId = response[0];
			if(formatId == CardResponseDecoder.FrameType.FORMAT_ID_36.getCode() || formatId == CardResponseDecoder.FrameType.FORMAT_ID_38.getCode() || formatId == CardResponseDecoder.FrameType.FORMAT_ID_42.getCode()) {
				valid = this.ksn != "" && this.track2 != "" && this.cardData1 != "" && this.cardData2 != "" && this.cardData3 != "";
			} else if(formatId == CardResponseDecoder.FrameType.FORMAT_ID_34.getCode() || formatId == CardResponseDecoder.FrameType.FORMAT_ID_40.getCode()) {
				valid = this.ksn != "" && this.track2 != "" && this.cardData1 != "" && this.cardData2 != "";
			} else if(formatId == CardResponseDecoder.FrameType.FORMAT_ID_39.getCode() || formatId == CardResponseDecoder.FrameType.FORMAT_ID_41.getCode()) {
				valid = this.ksn != "" && this.cardholderName != "" && this.cardData1 != "" && this.cardData2 != "";
			} else {
				valid = formatId == CardResponseDecoder.FrameType.FORMAT_ID_43.getCode() && this.ksn != "" && this.cardData1 != "" && this.cardData2 != "" && this.cardNumber != "";
			}
		}

		if(!valid) {
			this.decodeResult = DecodeError.DECODE_UNKNOWN_ERROR;
			return SwipeRecorder.RecordState.DECODE_CARD_FAIL;
		} else {
			return SwipeRecorder.RecordState.DECODE_CARD_SUCCESS;
		}
	}

	/**
	 * Shared exit path: it stops the loop, releases the recorder, stops and releases playback,
	 * restores volume, clears pending frames, and only then posts the final state.
	 */
	private void stopWithStatus(RecordState state, String message) {
		this.running = false;
		if(this.recorder != null) {
			if(this.recorder.getState() != AudioRecord.STATE_UNINITIALIZED) {
				this.recorder.stop();
			}

			this.recorder.release();
			this.recorder = null;
		}

		this.stopPlayback();
		if(this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != this.originalVolume) {
			this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.originalVolume, AudioManager.FLAG_VIBRATE);
		}

		resetPending();
		this.notifyState(state, message);
	}

	/**
	 * Updates the state that recordLoop and decodeBuffer branch on, then posts message 2 with arg1
	 * as the state ordinal, arg2 as the command ordinal and the text as obj.
	 */
	private void notifyState(RecordState state, String message) {
		this.state = state;
		Message msg = this.handler.obtainMessage(2, this.state.ordinal(), this.command.ordinal(), message);
		this.handler.sendMessage(msg);
	}

	/**
	 * Returns false unless the track is initialised. Any earlier playback thread is told to stop
	 * and joined first, so only one thread writes to the track at a time.
	 */
	private boolean startPlayback(byte[] audio) {
		if(this.playbackTrack == null) {
			return false;
		} else if(this.playbackTrack.getState() != AudioTrack.STATE_INITIALIZED) {
			return false;
		} else {
			if(this.playbackThread != null) {
				if(this.playbackTask != null) {
					this.playbackTask.stop();
				}

				try {
					this.playbackThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				this.playbackTask = null;
				this.playbackThread = null;
			}

			if(this.playbackThread == null) {
				this.playbackTask = new PlaybackTask(audio);
				this.playbackThread = new Thread(this.playbackTask);
				this.playbackThread.start();
			}

			return true;
		}
	}

	/**
	 * Waits for the playback thread to finish its current write before stopping and releasing the
	 * track, so the thread never writes to a released track.
	 */
	private void stopPlayback() {
		if(this.playbackTask != null) {
			this.playbackTask.stop();
		}

		if(this.playbackThread != null) {
			try {
				this.playbackThread.join();
			} catch (InterruptedException e) {
			}

			this.playbackTask = null;
			this.playbackThread = null;
		}

		if(this.playbackTrack != null) {
			if(this.playbackTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
				this.playbackTrack.stop();
			}

			this.playbackTrack.release();
			this.playbackTrack = null;
		}

	}

	// Fourth-order IIR filter; the history arrays hold the last four values of the previous block
	private static void applyIirFilter(int frameSize, short[] input, short[] inputHistory, double[] output, double[] outputHistory, int count) {
		double[] feedback = new double[]{-3.81946184925032D, 5.62701536633424D, -3.7811746503032D, 0.980052508206337D};
		double[] feedforward = new double[]{5.02414229943037E-5D, -1.00482845988607E-4D, 5.02414229943037E-5D};
		int inputHistoryLength = inputHistory.length;
		int outputHistoryLength = outputHistory.length;

		for(int n = 0; n < count; ++n) {
			double x0 = (double)input[n];
			int back2 = n - 2;
			double x2;
			if(back2 < 0) {
				x2 = (double)inputHistory[inputHistoryLength - 2 + n];
			} else {
				x2 = (double)input[back2];
			}

			int back4 = n - 4;
			double x4;
			if(back4 < 0) {
				x4 = (double)inputHistory[inputHistoryLength - 4 + n];
			} else {
				x4 = (double)input[back4];
			}

			int back1 = n - 1;
			double y1;
			if(back1 < 0) {
				y1 = outputHistory[outputHistoryLength - 1 + n];
			} else {
				y1 = output[back1];
			}

			double y2;
			if(back2 < 0) {
				y2 = outputHistory[outputHistoryLength - 2 + n];
			} else {
				y2 = output[back2];
			}

			int back3 = n - 3;
			double y3;
			if(back3 < 0) {
				y3 = outputHistory[outputHistoryLength - 3 + n];
			} else {
				y3 = output[back3];
			}

			double y4;
			if(back4 < 0) {
				y4 = outputHistory[outputHistoryLength - 4 + n];
			} else {
				y4 = output[back4];
			}

			double forwardSum = feedforward[0] * x0 + feedforward[1] * x2 + feedforward[2] * x4;
			double feedbackSum = feedback[0] * y1 + feedback[1] * y2 + feedback[2] * y3 + feedback[3] * y4;
			output[n] = forwardSum - feedbackSum;
		}

	}

	final String getTrack1() {
		return this.track1;
	}

	final String getKsn() {
		return this.ksn;
	}

	final String getTrack2() {
		return this.track2;
	}

	final int getExpiryYear() {
		return this.expiryYear;
	}

	final int getExpiryMonth() {
		return this.expiryMonth;
	}

	final int getServiceCode() {
		return this.serviceCode;
	}

	final String getCardholderName() {
		return this.cardholderName;
	}

	final String getCardData1() {
		return this.cardData1;
	}

	final String getCardData2() {
		return this.cardData2;
	}

	final String getCardData3() {
		return this.cardData3;
	}

	final DecodeError getDecodeResult() {
		return this.decodeResult;
	}

	final String getFirmwareVersion() {
		return this.firmwareVersion;
	}

	final String getBatteryVoltage() {
		return this.batteryVoltage;
	}

	static enum RecordState {
		IDLE,
		FAIL_TO_START,
		ERROR,
		INTERRUPTED,
		TIMEOUT,
		NO_DEVICES_DETECTED,
		NO_FIRMWARE_VERSION_DETECTED,
		NO_BATTERY_VOLTAGE_DETECTED,
		NO_KSN_DETECTED,
		RECORDING_INFO,
		RECORDING_KSN,
		RECORDING_CARD,
		RECORDING_PIN,
		RECORDING_EPB,
		CARD_SWIPE_ENABLED,
		INVALID_WORKING_KEYS,
		WORKING_KEYS_RECEIVE_FAILED,
		CARD_SWIPE_DETECTED,
		EPB_DETECTED,
		DECODING_INFO,
		DECODING_KSN,
		DECODING_CARD,
		DECODING_PIN,
		DECODING_EPB,
		DECODE_FIRMWARE_VERSION_SUCCESS,
		DECODE_BATTERY_VOLTAGE_SUCCESS,
		DECODE_KSN_SUCCESS,
		DECODE_CARD_SUCCESS,
		DECODE_PIN_SUCCESS,
		DECODE_EPB_SUCCESS,
		DECODE_FIRMWARE_VERSION_FAIL,
		DECODE_BATTERY_VOLTAGE_FAIL,
		DECODE_KSN_FAIL,
		DECODE_CARD_FAIL,
		DECODE_PIN_FAIL,
		DECODE_EPB_FAIL;
	}

	/**
	 * Streams one command buffer to the outer track on its own thread; stop takes effect only
	 * after the current write returns.
	 */
	private final class PlaybackTask implements Runnable {
		private byte[] data;
		private SwipeRecorder outer;
		private boolean running;

		public PlaybackTask(byte[] data) {
			this.outer = SwipeRecorder.this;
			this.running = false;
			this.data = data;
		}

		public final void stop() {
			this.running = false;
		}

		@Override
		public final void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
			int length = this.data.length;
			this.running = true;
			this.outer.playbackTrack.play();

			// Writes in bufferSize chunks, with a shorter last chunk; for example, 10000 bytes
			// with a 4000-byte buffer are written as 4000, 4000 and 2000.
			for(int offset = 0; offset < length; offset += bufferSize) {
				int chunk;
				if(offset + bufferSize >= length) {
					chunk = length - offset;
				} else {
					chunk = bufferSize;
				}

				this.outer.playbackTrack.write(this.data, offset, chunk);
				if(!this.running) {
					break;
				}
			}

			// Stops and flushes the track whether the loop finished or was stopped, so the next
			// startPlayback starts from an empty track.
			this.outer.playbackTrack.stop();
			this.outer.playbackTrack.flush();
		}
	}
}
