/*
 * Concrete swiper that ties a SwipeController to its audio workers: a SampleSource recorder, a
 * Transmitter, a SampleProcessor decoding thread, a HeadsetDetector and a CommandSender. Starting
 * requires an idle controller and a plugged headset, then launches the workers and a 10-second
 * capture timeout. Stopping resets the shared SwipeController flags and halts the workers.
 * Commands are wrapped into frames by buildFrame and sent in packageLength-sized pieces, with
 * pendingData keeping the whole of a long command. A registered HeadsetReceiver turns plug and
 * unplug broadcasts into SwipeController callbacks.
 */
package com.newland.mobjack_me11.inner;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.cswiper.driver.CSwiperController;
import com.newland.mobjack_me11.MobileMSR;

import java.util.Timer;
import java.util.TimerTask;

public final class CSwiperMSR extends MobileMSR {
	/**
	 * Static, so it is shared by all instances and changed through setPackageLenth. Commands
	 * longer than this are split.
	 */
	static int packageLength = 250;
	/**
	 * Most recent send delay in ms: 800 plus the sender's returned value divided by 96.
	 */
	static int sendDelay;
	HeadsetDetector headsetDetector;
	SampleSource recorder;
	private Transmitter transmitter;
	private SampleProcessor sampleProcessor;
	CommandSender commandSender;
	int retryCount = 0;
	boolean detectDeviceChangeEnabled;
	byte[] lastCommand = null;
	byte[] pendingData = null;
	byte[] pendingResponse = null;
	
	SwipeController swipeState = null;
	private int readerType = 1;
	CSwiperController.CSwiperControllerState controllerState;
	private boolean autoStart = false;
	/**
	 * 0 after init and stop, 1 when start finds no device, and 2 once beginCapture runs.
	 * beginCapture also refuses to run at 3.
	 */
	int runStatus;
	String statusMessage = "";
	private Timer timeoutTimer = null;
	private TimerTask timeoutTask = null;
	boolean headsetPlugged = false;
	private Context context;
	CSwiperController.CSwiperStateChangedListener listener;
	private HeadsetReceiver headsetReceiver;

	public CSwiperMSR(Context context,
			CSwiperController.CSwiperStateChangedListener listenter) {
		this(context, listenter, 1);
	}

	/**
	 * Only reader type 1 is accepted; any other value throws before any worker exists. The
	 * SwipeController must exist before init, because init hands it to every worker.
	 */
	private CSwiperMSR(Context context,
			CSwiperController.CSwiperStateChangedListener listenter, int readerType) {
		this.controllerState = CSwiperController.CSwiperControllerState.STATE_IDLE;
		if (readerType != 1) {
			throw new IllegalStateException("Reader Type Error");
		}

		this.readerType = readerType;
		this.listener = listenter;
		this.context = context;
		this.swipeState = new SwipeController(this, context);
		init();
	}

	/**
	 * Returns false with no other effect unless the controller is idle. Otherwise it resets ksn,
	 * errorCount and active, and starts headset detection. If no headset is plugged, it sets
	 * runStatus 1 and returns false, leaving detection running. With autoStart false, the
	 * SwipeController starts listening before capture begins.
	 */
	private boolean start(boolean autoStart) {
		if (this.controllerState != CSwiperController.CSwiperControllerState.STATE_IDLE) {
			System.out.println("status != CSwiperControllerState.STATE_IDLE");
			return false;
		}

		this.swipeState.ksn = "";
		this.swipeState.errorCount = 0;
		this.swipeState.active = false;

		this.autoStart = autoStart;
		this.headsetDetector.start();

		if (!isDevicePresent()) {
			this.runStatus = 1;
			return false;
		}

		if (!this.autoStart) {
			this.swipeState.startListening();
		}

		return beginCapture();
	}

	/**
	 * Frame layout: 0xA5; cmd's high nibble joined with bits 8–11 of the payload length; the low
	 * length byte; the payload; a Checksum.calculate byte given start 1 and frame.length - 2; then
	 * 0x5A. The length field holds 12 bits, up to 4095. Example: a 251-byte payload with cmd 0x60
	 * gives frame[1] = 0x60, frame[2] = 0xFB and a 256-byte frame.
	 */
	public static byte[] buildFrame(byte[] v, byte cmd) {
		byte[] frame = new byte[v.length + 5];
		frame[0] = -91;
		frame[1] = ((byte) (cmd & 0xF0 | v.length >> 8 & 0xF));
		frame[2] = ((byte) (v.length & 0xFF));
		System.arraycopy(v, 0, frame, 3, v.length);
		frame[(frame.length - 2)] = Checksum.calculate(frame, 1,
				frame.length - 2);
		frame[(frame.length - 1)] = 90;
		return frame;
	}

	/**
	 * Replaces any earlier timer and schedules a single CaptureTimeoutTask 10 seconds ahead.
	 */
	private void startTimeoutTimer(boolean stopOnTimeout) {
		if (this.timeoutTimer != null)
			cancelTimeoutTimer();
		this.timeoutTimer = new Timer();
		this.timeoutTask = new CaptureTimeoutTask(this);
		this.timeoutTimer.schedule(this.timeoutTask, 10000L);
	}

	/**
	 * The recorder and SwipeController must exist before the transmitter, processor and sender,
	 * which are built from them. Device-change detection is switched on and the headset receiver
	 * is registered last.
	 */
	private void init() {
		if (this.swipeState.isDebugEnabled()) {
			System.out.println("MANUFACTURER: " + Build.MANUFACTURER);
			System.out.println("BRAND       : " + Build.BRAND);
			System.out.println("PRODUCT     : " + Build.PRODUCT);
			System.out.println("MODEL       : " + Build.MODEL);
			System.out.println("BOARD       : " + Build.BOARD);
			System.out.println("DEVICE      : " + Build.DEVICE);
			System.out.println("DISPLAY     : " + Build.DISPLAY);
		}
		this.controllerState = CSwiperController.CSwiperControllerState.STATE_IDLE;
		this.runStatus = 0;

		this.recorder = new SampleSource();
		this.transmitter = new Transmitter(this.swipeState, this.recorder);
		this.headsetDetector = new HeadsetDetector(this.swipeState);
		this.sampleProcessor = new SampleProcessor(this.swipeState,
				this.recorder);
		this.commandSender = new CommandSender(this.swipeState);

		setDetectDeviceChange(true);

		registerHeadsetReceiver();
	}

	/**
	 * Refuses while runStatus is 2 or 3, so a repeated start does not launch a second set of
	 * workers. It stops the recorder before starting the transmitter, sample processor and command
	 * sender, then sets a 3500 ms SwipeController timeout.
	 */
	private boolean beginCapture() {
		if ((this.runStatus == 2) || (this.runStatus == 3)) {
			System.out
					.println("runStatusChange == STATUS_DETECTING || runStatusChange == STATUS_READY");
			return false;
		}
		this.runStatus = 2;
		this.retryCount = 0;

		startTimeoutTimer(this.autoStart);
		this.recorder.stop();

		this.transmitter.start();
		this.sampleProcessor.start();
		this.commandSender.start();

		this.swipeState.setTimeout(3500L);

		return true;
	}

	/**
	 * Registers only once. Maximum priority puts this receiver first for ordered MEDIA_BUTTON
	 * broadcasts, which HeadsetReceiver aborts.
	 */
	private void registerHeadsetReceiver() {
		try {
			if (this.headsetReceiver == null) {
				this.headsetReceiver = new HeadsetReceiver(this);
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.intent.action.HEADSET_PLUG");
				filter.addAction("android.intent.action.MEDIA_BUTTON");
				filter.setPriority(Integer.MAX_VALUE);
				this.context.registerReceiver(this.headsetReceiver,
						filter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If unregisterReceiver throws, the field keeps its value.
	 */
	private void unregisterHeadsetReceiver() {
		try {
			if (this.headsetReceiver != null) {
				this.context.unregisterReceiver(this.headsetReceiver);
			}
			this.headsetReceiver = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The timer and task are released only when cancel() returns true, meaning the task had not
	 * yet run. After it has run, the fields stay set until startTimeoutTimer overwrites them.
	 */
	final void cancelTimeoutTimer() {
		if ((this.timeoutTask != null) && (this.timeoutTask.cancel())) {
			this.timeoutTimer.purge();
			this.timeoutTimer.cancel();
			this.timeoutTask = null;
			this.timeoutTimer = null;
		}
	}

	protected CSwiperController.CSwiperStateChangedListener getListener() {
		return this.listener;
	}

	protected void setListener(CSwiperController.CSwiperStateChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Stops first, then unregisters the receiver. The base call's second stopCSwiper returns at
	 * once, because runStatus is already 0, and the base call then clears the shared instance.
	 */
	public void deleteCSwiper() {
		stopCSwiper();
		unregisterHeadsetReceiver();
		super.deleteCSwiper();
	}

	public boolean detectDeviceChange() {
		return this.detectDeviceChangeEnabled;
	}

	public CSwiperController.CSwiperControllerState getCSwiperState() {
		return this.controllerState;
	}

	/**
	 * Passing a null receiver reads the sticky HEADSET_PLUG broadcast without registering
	 * anything, so presence reflects the last plug event. The intent is null if no such broadcast
	 * has been sent.
	 */
	public boolean isDevicePresent() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.HEADSET_PLUG");
		Intent intent = this.context.registerReceiver(null,
				filter);
		return HeadsetDetector.isPlugged(intent);
	}

	/**
	 * command must be non-null. Returns false while sendAllowed is clear or the sender is missing
	 * or not ready. On success, sendAllowed is cleared, so further calls fail until it is set
	 * again.
	 */
	public boolean sendCommand(byte[] command) {
		int dataSegLen = command.length;

		if (!this.swipeState.sendAllowed) {
			return false;
		}

		if ((this.commandSender == null) || (!this.commandSender.isReady())) {
			return false;
		}

		this.swipeState.sendAllowed = false;
		this.recorder.stop();

		byte dataHead = 0;
		byte[] b2 = null;
		// Short command: the payload is 17 followed by the whole command, the header is 96 (0x60),
		// and no packets are left pending.
		if (dataSegLen <= packageLength) {
			this.pendingData = null;
			this.swipeState.packetIndex = 0;
			this.swipeState.totalPackets = 0;
			this.swipeState.encrypted = false;
			b2 = new byte[dataSegLen + 1];
			System.arraycopy(command, 0, b2, 1,
					command.length);
			if (this.swipeState.encrypted)
				dataHead = 112;
			else
				dataHead = 96;
		} else {
			// Long command: the whole command is kept in pendingData, and only the first
			// packageLength bytes go out now, with header -32 (0xE0). totalPackets rounds up; for
			// example, 600 bytes at 250 gives 3.
			this.pendingData = command;
			this.swipeState.packetIndex = 0;
			this.swipeState.totalPackets = ((command.length
					% packageLength != 0) ? command.length
					/ packageLength + 1 : command.length
					/ packageLength);
			this.swipeState.encrypted = false;
			b2 = new byte[packageLength + 1];
			System.arraycopy(command, 0, b2, 1,
					packageLength);
			if (this.swipeState.encrypted)
				dataHead = -16;
			else
				dataHead = -32;
		}

		b2[0] = 17;

		byte[] frame = buildFrame(b2, dataHead);
		this.lastCommand = frame;

		// The send result divided by 96, plus 800 ms, becomes the SwipeController timeout. The
		// retry and timeout counters restart for the new command.
		sendDelay = 800 + this.commandSender.send(frame)
				/ 96;
		this.swipeState.setTimeout(sendDelay);
		this.swipeState.sending = true;
		this.swipeState.retryCount = 0;
		this.swipeState.timeouts = 0;

		return true;
	}

	public void setDetectDeviceChange(boolean detect) {
		this.detectDeviceChangeEnabled = detect;
	}

	public void setPackageLenth(int length) {
		packageLength = length;
	}

	public void startCSwiper() {
		start(false);
	}

	/**
	 * Does nothing when runStatus is 0. Otherwise it cancels the timeout and resets the
	 * SwipeController send and swipe flags before stopping the workers. With autoStart, the state
	 * becomes idle before the workers stop; without it, after. The sender and transmitter are
	 * stopped only if ready or running.
	 */
	public void stopCSwiper() {
		if (this.runStatus == 0) {
			return;
		}

		cancelTimeoutTimer();
		this.swipeState.capturing = false;
		this.swipeState.stage = 0;
		this.swipeState.active = false;
		this.swipeState.totalPackets = 0;
		this.swipeState.packetIndex = 0;
		this.pendingData = null;
		this.swipeState.sending = false;
		this.swipeState.retryCount = 0;
		this.lastCommand = null;
		this.swipeState.sendAllowed = false;
		this.pendingResponse = null;
		this.swipeState.fallback = 0;
		if (this.autoStart) {
			this.controllerState = CSwiperController.CSwiperControllerState.STATE_IDLE;
			this.runStatus = 0;
		}
		this.sampleProcessor.stop();
		this.headsetDetector.stop();
		if ((this.commandSender != null) && (this.commandSender.isReady()))
			this.commandSender.stop();
		if (this.transmitter.isRunning())
			this.transmitter.stop();

		if (!this.autoStart) {
			this.controllerState = CSwiperController.CSwiperControllerState.STATE_IDLE;
			this.runStatus = 0;
		}
	}
}
