/*
 * Drives an audio-jack card reader through one session at a time, tracked in the state field. A
 * command first moves IDLE to WAITING_FOR_DEVICE and reports it; only if a headset with a
 * microphone is plugged in does it build a SwipeRecorder and move to RECORDING. Query commands
 * (KSN, firmware, battery) run the recorder session on the calling thread and return its string,
 * while swipe commands run it on a new thread. The recorder reports progress through EventHandler
 * messages, which turn each recorder state into a listener callback and mostly return the reader
 * to IDLE. A headset BroadcastReceiver reports plugs and unplugs while listening is enabled and
 * stops any running session on unplug.
 */
package com.fenvetix.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

import com.fenvetix.audio.api.KeyCode;
import com.fenvetix.audio.api.ReaderState;
import com.fenvetix.audio.api.SwipeListener;

import java.lang.ref.WeakReference;

final class CardReader2 {
    
    /**
     * Registered by the constructor and re-registered by startRecording if missing; it is null
     * only after setListening(false) or release has unregistered it.
     */
    private HeadsetReceiver headsetReceiver;
    /**
     * Last known "headset with microphone" result; the receiver compares each plug broadcast
     * against it, so repeated broadcasts with the same result fire no callback.
     */
    private boolean headsetPresent;
    /**
     * Gates only the plug and unplug callbacks; commands and session callbacks run whether or not
     * it is set.
     */
    private boolean listening;
    /**
     * Session timeout handed to each new SwipeRecorder; set to 30 by the constructor and not
     * changed elsewhere here.
     */
    private double timeoutSeconds;
    private Context context;
    private SwipeListener listener;
    /**
     * Model-dependent settings computed once in the constructor from CommandEncoder and passed
     * unchanged to every SwipeRecorder.
     */
    private int volumeLevel;
    private boolean fastMode;
    private boolean noiseFilter;
    /**
     * Set only for commands that run asynchronously; stopDecoder joins it.
     */
    private Thread decodeThread;
    private SwipeRecorder decoder;
    /**
     * The no-argument Handler constructor binds to the current thread's Looper, so the reader must
     * be built on a thread with a Looper, and recorder events are delivered on that thread.
     */
    private EventHandler eventHandler = new EventHandler(this);
    /**
     * dispatch and dispatchForResult act only while this is IDLE, so a second command during a
     * session is dropped.
     */
    private ReaderState state = ReaderState.STATE_IDLE;

    /**
     * Registers the headset receiver right away, so unplugs stop a running session from
     * construction on, even before listening is enabled.
     */
    public CardReader2(Context ctx, SwipeListener listener) {
        this.context = ctx;
        this.listener = listener;
        this.listening = false;
        this.timeoutSeconds = 30;
        AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.volumeLevel = CommandEncoder.adjustForModel(maxVolume, false);
        this.fastMode = CommandEncoder.isNotExcludedModel();
        this.noiseFilter = CommandEncoder.isLegacyModel();
        this.registerHeadsetReceiver();
    }

    /**
     * Runs a whole recorder session through startRecording and returns the KSN, or an empty string
     * if the reader was not IDLE or no headset microphone was found.
     */
    final String getKsn() {
        return this.dispatchForResult(CommandEncoder.Command.GET_KSN_BLOCKED);
    }
    
    /** enable card swiping */
    final void enableSwipe() {
        // Returns at once; the swipe session runs on decodeThread and its results arrive only as
        // listener callbacks.
        this.dispatch(CommandEncoder.Command.ENABLE_SWIPE);
    }
    
    /** cancel/stop card reader. */
    final void cancel() {
        // Waits for the session thread to finish before forcing IDLE, so this call blocks until
        // that thread exits.
        this.stopDecoder();
    }
    
    /** Gets the state of the reader. */
    final ReaderState getState() {
        return this.state;
    }
    
    /** Checks if the plugged-in device has a microphone. */
    final boolean isHeadsetMicPresent() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        // A null receiver returns the last sticky ACTION_HEADSET_PLUG broadcast without
        // registering anything; null means no such broadcast is stored. Example: state 1 with
        // microphone 0 (plain headphones) gives false.
        Intent intent = this.context.registerReceiver(null, filter);
        if (intent == null) { return false; }
        int present = intent.getExtras().getInt("state");
        int mic = intent.getExtras().getInt("microphone");
        return ((present == 1) && (mic == 1));
    }
    
    /** Checks if the reader is listening for events. */
    final boolean isListening() {
        return this.listening;
    }

    /** Enables or disables reporting of plug and unplug events. */
    final void setListening(boolean enable) {
        // A repeated call with the same value changes nothing but the flag. Enabling refreshes
        // headsetPresent first, so the next plug event is compared with the current hardware.
        if (this.listening != enable) {
            if (enable) {
                this.headsetPresent = this.isHeadsetMicPresent();
                if (this.headsetReceiver == null) {
                    this.headsetReceiver = new HeadsetReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(Intent.ACTION_HEADSET_PLUG);
                    this.context.registerReceiver(this.headsetReceiver, filter);
                }
            } else if (this.listening && this.headsetReceiver != null) {
                this.context.unregisterReceiver(this.headsetReceiver);
                this.headsetReceiver = null;
            }
        }
        this.listening = enable;
    }
    
    /**
     * Does nothing while a receiver is held, so two receivers are never registered at once.
     */
    private void registerHeadsetReceiver() {
        if (this.headsetReceiver == null) {
            this.headsetReceiver = new HeadsetReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            this.context.registerReceiver(this.headsetReceiver, filter);
        }
    }
    
    /** Sends commands to the plugged-in device. */
    private void dispatch(CommandEncoder.Command cmd) {
        if (this.state == ReaderState.STATE_IDLE) {
            // update state
            this.enterWaitingState();
            // onWaitingForDevice has already fired, so a missing device yields onWaitingForDevice
            // followed by onNoDeviceDetected, and the state returns to IDLE.
            if (this.isHeadsetMicPresent()) {
                this.startRecording(cmd);
            } else {
                this.notifyNoDevice();
            }
        }
    }
    
    /**
     * Same flow as dispatch, but it returns the query result; an empty string stands both for a
     * busy reader and a missing device.
     */
    private String dispatchForResult(CommandEncoder.Command cmd) {
        String rv = "";
        if (this.state == ReaderState.STATE_IDLE) {
            this.enterWaitingState();
            if (this.isHeadsetMicPresent()) {
                rv = this.startRecording(cmd);
            } else {
                this.notifyNoDevice();
            }
        }
        return rv;
    }
    
    private String startRecording(CommandEncoder.Command cmd) {
        String rt = "";
        // If the listener's onWaitingForDevice callback moved the reader back to IDLE, for example
        // by calling cancel, nothing starts and an empty string is returned.
        if (this.state == ReaderState.STATE_WAITING_FOR_DEVICE) {
            // Re-registers the receiver in case setListening(false) removed it, so an unplug
            // during the session still stops the decoder.
            this.registerHeadsetReceiver();
            this.decoder = new SwipeRecorder(
                    this.eventHandler, this.context, cmd,
                    this.timeoutSeconds, this.volumeLevel,
                    this.fastMode, this.noiseFilter
                    );
            if (this.decoder == null) {
                this.reportError(-2, "Failed to initialized.");
            } else {
                this.state = ReaderState.STATE_RECORDING;
                // The three query commands run the session on the caller's thread and read their
                // result from the recorder afterwards.
                if (cmd == CommandEncoder.Command.GET_KSN_BLOCKED) {
                    this.decoder.runSession();
                    rt = this.decoder.getKsn();
                } else if (cmd == CommandEncoder.Command.GET_FIRMWARE_VERSION) {
                    this.decoder.runSession();
                    rt = this.decoder.getFirmwareVersion();
                } else if (cmd == CommandEncoder.Command.GET_BATTERY_VOLTAGE) {
                    this.decoder.runSession();
                    rt = this.decoder.getBatteryVoltage();
                } else {
                    // Every other command, such as ENABLE_SWIPE, runs the recorder as a Runnable
                    // on a new thread, so this method returns an empty string immediately.
                    this.decodeThread = new Thread(this.decoder);
                    this.decodeThread.start();
                }
            }
        }
        return rt;
    }
    
    /** Unregisters the headset receiver then stops recording. */
    final void release() {
        if (this.headsetReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; that case is ignored, and the field is cleared either way.
                this.context.unregisterReceiver(this.headsetReceiver);
            } catch (IllegalArgumentException e) {}
            this.headsetReceiver = null;
        }
        this.stopDecoder();
        System.gc();
    }

    /** Stops the card swipe decoder. */
    private void stopDecoder() {
        if (this.decoder != null) { this.decoder.stop(); }
        // join has no timeout, so the caller waits until the decode thread returns; an interrupt
        // while waiting is swallowed so the state is still reset.
        try { if (this.decodeThread != null && this.decodeThread.isAlive()) { this.decodeThread.join(); } } catch (InterruptedException e) {}
        // The decoder field is kept, so the handler's null check still passes for late events from
        // this session.
        this.state = ReaderState.STATE_IDLE;
    }
    
    private void enterWaitingState() {
        // The state changes before the callback, so a listener reading getState inside
        // onWaitingForDevice sees WAITING_FOR_DEVICE.
        this.state = ReaderState.STATE_WAITING_FOR_DEVICE;
        this.listener.onWaitingForDevice();
    }
    
    private void notifyNoDevice() {
        // The state returns to IDLE before the listener runs, so the callback may issue a new
        // command at once.
        this.state = ReaderState.STATE_IDLE;
        this.listener.onNoDeviceDetected();
    }
    
    private void reportError(int code, String message) {
        this.state = ReaderState.STATE_IDLE;
        this.listener.onError(code, message);
    }

    static final class EventHandler extends Handler {
    /**
     * Holds the reader weakly so queued messages and the handler itself do not keep the reader
     * reachable.
     */
    private WeakReference<CardReader2> _reader;
    
    EventHandler(CardReader2 reader) {
        this._reader = new WeakReference<CardReader2>(reader);
    }

    @Override
    public final void handleMessage(Message msg) {
        CardReader2 reader = this._reader.get();
        // only message 2 carries a recorder state change
        if (msg.what != 1 && msg.what == 2) {
                if (reader.decoder == null) { return; }
                // arg1 carries the ordinal of a SwipeRecorder.RecordState; a value outside
                // values() throws ArrayIndexOutOfBoundsException here.
                SwipeRecorder.RecordState state = SwipeRecorder.RecordState.values()[msg.arg1];
                switch (state) {
                    case ERROR:
                        reader.reportError(-1, (String) msg.obj);
                        break;
                    case FAIL_TO_START:
                        reader.reportError(-2, (String) msg.obj);
                        break;
                    case TIMEOUT:
                        reader.state = ReaderState.STATE_IDLE;
                        reader.listener.onTimeout();
                        break;
                    case RECORDING_PIN:
                        // the pin mode flag is read but not reported to the listener
                        String pinMode = (String) msg.obj;
                        if (pinMode.equalsIgnoreCase("1")) {
                        }
                        break;
                    case RECORDING_CARD:
                        // The state stays RECORDING while the reader waits for the swipe.
                        reader.listener.onWaitingForCardSwipe();
                        break;
                    case DECODING_CARD:
                        // The only place the reader enters DECODING.
                        reader.state = ReaderState.STATE_DECODING;
                        reader.listener.onDecodingStart();
                        break;
                    case CARD_SWIPE_DETECTED:
                        reader.listener.onCardSwipeDetected();
                        break;
                    case DECODE_PIN_SUCCESS:
                        // the pressed key is resolved but not reported to the listener
                        String keyDigit = (String) msg.obj;
                        KeyCode digit = KeyCode.KEY_UNKNOWN;
                        // Letters A to F map to function keys; E leaves the case at once with
                        // digit unset.
                        if (keyDigit.equalsIgnoreCase("A")) {
                            digit = KeyCode.KEY_PIN;
                        } else if (keyDigit.equalsIgnoreCase("B")) {
                            digit = KeyCode.KEY_BACK;
                        } else if (keyDigit.equalsIgnoreCase("C")) {
                            digit = KeyCode.KEY_CANCEL;
                        } else if (keyDigit.equalsIgnoreCase("D")) {
                            digit = KeyCode.KEY_ENTER;
                        } else if (keyDigit.equalsIgnoreCase("E")) {
                            break;
                        } else if (keyDigit.equalsIgnoreCase("F")) {
                            digit = KeyCode.KEY_CLEAR;
                        } else {
                            // Any other text must parse as an integer, or parseInt throws
                            // NumberFormatException; numbers outside 0 to 9 keep KEY_UNKNOWN, so
                            // "7" gives KEY_7 and "12" gives KEY_UNKNOWN.
                            switch (Integer.parseInt(keyDigit)) {
                                case 0:
                                    digit = KeyCode.KEY_0;
                                    break;
                                case 1:
                                    digit = KeyCode.KEY_1;
                                    break;
                                case 2:
                                    digit = KeyCode.KEY_2;
                                    break;
                                case 3:
                                    digit = KeyCode.KEY_3;
                                    break;
                                case 4:
                                    digit = KeyCode.KEY_4;
                                    break;
                                case 5:
                                    digit = KeyCode.KEY_5;
                                    break;
                                case 6:
                                    digit = KeyCode.KEY_6;
                                    break;
                                case 7:
                                    digit = KeyCode.KEY_7;
                                    break;
                                case 8:
                                    digit = KeyCode.KEY_8;
                                    break;
                                case 9:
                                    digit = KeyCode.KEY_9;
                                    break;
                            }
                        }
                        break;
                    case DECODE_EPB_FAIL:
                    case DECODE_PIN_FAIL:
                    case DECODE_CARD_FAIL:
                        // All three failures end the session and pass the recorder's decode result
                        // to the listener.
                        reader.state = ReaderState.STATE_IDLE;
                        reader.listener.onDecodeError(reader.decoder.getDecodeResult());
                        break;
                    case DECODE_EPB_SUCCESS:
                    case DECODE_CARD_SUCCESS:
                        String maskedPAN = reader.decoder.getTrack1();
                        // Replaces exactly "06" with "36" and "08" with "38", compared
                        // case-insensitively; any other value passes through unchanged.
                        if(maskedPAN.equalsIgnoreCase("06")){
                            maskedPAN = "36";
                        }else if(maskedPAN.equalsIgnoreCase("08")){
                            maskedPAN = "38";
                        }
                        String ksn = reader.decoder.getKsn();
                        String eps = reader.decoder.getTrack2();
                        int expYear = reader.decoder.getExpiryYear();
                        int expMonth = reader.decoder.getExpiryMonth();
                        int srvCode = reader.decoder.getServiceCode();
                        String holder = reader.decoder.getCardholderName();
                        String flag = reader.decoder.getCardData1();
                        String random = reader.decoder.getCardData2();
                        String deviceVersion = reader.decoder.getCardData3();
                        // The state is IDLE before onDecodeCompleted runs, so the listener can
                        // start the next swipe from inside the callback.
                        reader.state = ReaderState.STATE_IDLE;
                        reader.listener.onDecodeCompleted(
                                maskedPAN,
                                ksn, eps, expYear, expMonth, srvCode,
                                holder, flag, random, deviceVersion);
                        break;
                    case DECODE_KSN_FAIL:
                    case NO_KSN_DETECTED:
                        // Error codes here: -1 recorder error, -2 start failure, -3 KSN, -4
                        // firmware version, -5 battery voltage, -6 invalid working keys, -7
                        // working-key transfer; the KSN, firmware and battery failures carry an
                        // empty message.
                        reader.reportError(-3, "");
                        break;
                    case INVALID_WORKING_KEYS:
                        reader.reportError(-6, "Invalid working key pair(s).");
                        break;
                    case WORKING_KEYS_RECEIVE_FAILED:
                        reader.reportError(-7, "Unable to connect to device.");
                        break;
                    case NO_FIRMWARE_VERSION_DETECTED:
                    case DECODE_FIRMWARE_VERSION_FAIL:
                        reader.reportError(-4, "");
                        break;

                    case DECODE_BATTERY_VOLTAGE_FAIL:
                    case NO_BATTERY_VOLTAGE_DETECTED:
                        reader.reportError(-5, "");
                        break;
                    case DECODE_BATTERY_VOLTAGE_SUCCESS:
                    case DECODE_FIRMWARE_VERSION_SUCCESS:
                        // Query successes only reset the state; their values reach the caller
                        // through the return of startRecording, not through a callback.
                        reader.state = ReaderState.STATE_IDLE;
                        break;
                    case DECODE_KSN_SUCCESS:
                        reader.state = ReaderState.STATE_IDLE;
                        break;
                    case NO_DEVICES_DETECTED:
                        // Goes through notifyNoDevice, the same path as a missing microphone
                        // before recording.
                        reader.notifyNoDevice();
                        break;
                    case INTERRUPTED:
                        reader.state = ReaderState.STATE_IDLE;
                        reader.listener.onInterrupted();
                        break;
                }
        }
        super.handleMessage(msg);
    }
}
    
    private final class HeadsetReceiver extends BroadcastReceiver {

        private CardReader2 owner;

        private HeadsetReceiver() {
            super();
            // Refers to the enclosing reader, whose fields this receiver reads and updates.
            this.owner = CardReader2.this;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                boolean present = false;
                // Standard ACTION_HEADSET_PLUG extras: "state" is 1 when plugged and 0 when
                // unplugged, and "microphone" is 1 when the plug has a microphone.
                int state = intent.getExtras().getInt("state");
                int mic = intent.getExtras().getInt("microphone");
                // An unplug always stops the decoder and forces IDLE, even when listening is off;
                // only the onDeviceUnplugged callback depends on listening.
                if (state == 0) {
                    if (this.owner.listening) { this.owner.listener.onDeviceUnplugged(); }
                    this.owner.stopDecoder();
                }
                present = (state == 1 && mic == 1);
                // Only a change from false to true fires onDevicePlugged. A change to false only
                // updates the field here, so plain headphones replacing the reader stop nothing
                // unless state is 0.
                if (present == this.owner.headsetPresent) { return; }
                if (present) { if (owner.listening) { owner.listener.onDevicePlugged(); } } 
                owner.headsetPresent = present;
            }
        }
    }

}
