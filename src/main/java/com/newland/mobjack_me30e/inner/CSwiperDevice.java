/*
 * Drives an audio-jack card reader behind the MobileMSR API. The constructor builds a
 * ResponseWaiter, then one SampleQueue shared by AudioCapture as producer and SignalProcessor as
 * consumer, plus a HeadsetDetector and a SerialSender. It also registers a headset broadcast
 * receiver. When the ResponseWaiter is not ready, each start method first runs detection, which
 * starts capture and processing and, for reader type 1, connects the sender. Once ready, the start
 * methods send a command frame directly. Each send then arms the ResponseWaiter through waitFor
 * and its responding, index and expectAck fields. stopCSwiper resets those fields and shuts down
 * every component.
 */
package com.newland.mobjack_me30e.inner;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.fenvetix.swiper.CardSwiper.CSwiperState;
import com.fenvetix.swiper.CardSwiper.CardSwiperListener;
import com.newland.mobjack_me30e.MobileMSR;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 刷卡器管理
 * 说明：
 * 刷卡器管理类，用于管理刷卡器设备动作。
 */
public final class CSwiperDevice
  extends MobileMSR
{
  /**
   * Holds the last frame sent; resendLast resends it as is.
   */
  public byte[] sampleBuffer;
  private SampleQueue queue;
  private Context context;
  private AudioCapture recorder;
  private Lifecycle processor;
  SerialSender sender;
  HeadsetDetector headsetDetector;
  private HeadsetReceiver headsetReceiver;
  CardSwiperListener readerDevice;
  int retryCount = 0;
  /**
   * 0 is treated as stopped by stopCSwiper and getCSwiperKsn. startSwiping refuses to run while it
   * is 1 or 2. It is set to 3 when no headset is present.
   */
  int readerStatus;
  // 0 or 1; type 1 powers the reader through the sender and waits for it
  private int readerType = 1;
  ResponseWaiter responseWaiter = null;
  CSwiperState state = CSwiperState.STATE_IDLE;
  String pendingInput;
  /**
   * Records which start method was called: 0 plain, 1 with text, 2 PIN input.
   */
  int startMode = 0;
  boolean displayWelcome = false;
  /**
   * Start parameters stored by setStartParameter under keys 1-3; sendCommand uses the first key
   * present, in that order, then clears them all.
   */
  private Map parameters = new HashMap();
  boolean deviceChangeDetection;
  boolean singleShot = false;
  String defaultKsn = "";
  private Timer timer = null;
  private TimerTask timeoutTask = null;
  boolean active = false;
  /**
   * Each notifier is built once with this device so other classes can post it without allocating.
   */
  Runnable startTask = new InterruptNotifier(this);
  Runnable stopTask = new NoDeviceNotifier(this);
  Runnable resetTask = new WaitingSwipeNotifier(this);
  Runnable pinTask = new PinTask(this);
  Runnable swipeTask = new SwipeTask(this);
  Runnable readTask = new ReadTask(this);
  Runnable waitTask = new WaitTask(this);
  Runnable cancelTask = new CancelTask(this);
  Runnable releaseTask = new ReleaseTask(this);
  Runnable pollTask = new DecodingStartNotifier(this);
  Runnable finishTask = new DecodeErrorNotifier(this);
  private Runnable errorTask = new ClearSwipeNotifier(this);
  Runnable retryTask = new DecodeCompletedNotifier(this);
  Runnable connectTask = new PinInputNotifier(this);
  Runnable clearTask = new TimeoutNotifier(this);
  Runnable notifyTask = new ResetScreenNotifier(this);

  public CSwiperDevice(Context context, CardSwiperListener listener)
  {
    this(context, listener, 1);
  }

  private CSwiperDevice(Context context, CardSwiperListener listener, int readerType)
  {
    if ((readerType != 0) && (readerType != 1))
      throw new IllegalStateException("Reader Type Error");

    this.readerType = readerType;

    this.readerDevice = listener;
    this.context = context;
    this.responseWaiter = new ResponseWaiter(this, context);

    initialize();
  }

  // Builds a start frame from the stored start parameters and the given text, then sends it
  private void sendCommand(String text)
  {
    if (this.sender == null)
      return;

    int textLength;
    // The text is encoded with the platform default charset, while the header and message use
    // GB2312. Each length is stored in a single byte.
    if ((text == null) || (text.equals("")))
      textLength = 0;
    else {
      textLength = text.getBytes().length;
    }
    if (text == null)
      text = "";
    this.displayWelcome = false;
    this.queue.clear();

    if (this.parameters.containsKey(Integer.valueOf(1))) {
      // Key 1 frame: -117, 1, value, text length, text.
      int value = ((Integer)this.parameters.get(Integer.valueOf(1))).intValue();
      this.sampleBuffer = new byte[4 + textLength];

      this.sampleBuffer[0] = -117;
      this.sampleBuffer[1] = 1;
      this.sampleBuffer[2] = ((byte)value);
      this.sampleBuffer[3] = ((byte)textLength);

      System.arraycopy(text.getBytes(), 0, this.sampleBuffer, 4, textLength);
      this.sender.send(this.sampleBuffer);
    } else if (this.parameters.containsKey(Integer.valueOf(2))) {
      // Key 2 frame: -117, 2, header length, GB2312 header, text length, text.
      String header = (String)this.parameters.get(Integer.valueOf(2));
      try
      {
        int headerLength = header.getBytes("GB2312").length;
        this.sampleBuffer = new byte[4 + headerLength + textLength];
        this.sampleBuffer[0] = -117;
        this.sampleBuffer[1] = 2;

        this.sampleBuffer[2] = ((byte)headerLength);
        System.arraycopy(header.getBytes("GB2312"), 0, this.sampleBuffer, 3, headerLength);

        this.sampleBuffer[(3 + headerLength)] = ((byte)textLength);

        System.arraycopy(text.getBytes(), 0, this.sampleBuffer, 3 + headerLength + 1, textLength);
        this.sender.send(this.sampleBuffer);
      } catch (UnsupportedEncodingException ex) {
        ex.printStackTrace();
      }
    }
    else if (this.parameters.containsKey(Integer.valueOf(3))) {
      // Key 3 frame: -117, 3, message length, message; the text argument is not sent.
      String message = (String)this.parameters.get(Integer.valueOf(3));
      try {
        int messageLength = message.getBytes("GB2312").length;
        this.sampleBuffer = new byte[3 + messageLength];
        this.sampleBuffer[0] = -117;
        this.sampleBuffer[1] = 3;
        this.sampleBuffer[2] = ((byte)messageLength);
        System.arraycopy(message.getBytes("GB2312"), 0, this.sampleBuffer, 3, messageLength);
        this.sender.send(this.sampleBuffer);
      } catch (UnsupportedEncodingException ex) {
        ex.printStackTrace();
      }
    }
    else {
      // Default is the key 2 layout with an empty header. For example, text "AB" gives six bytes:
      // -117, 2, 0, 2, 'A', 'B'.
      this.sampleBuffer = new byte[4 + textLength];

      this.sampleBuffer[0] = -117;
      this.sampleBuffer[1] = 2;
      this.sampleBuffer[2] = 0;
      this.sampleBuffer[3] = ((byte)textLength);

      System.arraycopy(text.getBytes(), 0, this.sampleBuffer, 4, textLength);
      this.sender.send(this.sampleBuffer);
    }

    this.parameters.clear();

    this.responseWaiter.waitFor(5, 1500);

    this.responseWaiter.responding = true;
    this.responseWaiter.index = 0;
    // expectAck true lets resendLast repeat this frame; the PIN and screen frames set it false
    // instead.
    this.responseWaiter.expectAck = true;
  }

  private boolean startDetection(boolean singleShot)
  {
    // Only runs from the idle state, so a second start while a session is active is refused.
    if (this.state != CSwiperState.STATE_IDLE) {
      System.out.println("status != CSwiperControllerState.STATE_IDLE");
      return false;
    }

    this.responseWaiter.response = "";

    this.responseWaiter.elapsed = 0;
    this.singleShot = singleShot;

    this.headsetDetector.detect();

    // Without a plugged headset nothing is started; readerStatus 3 records why.
    if (!isDevicePresent()) {
      this.readerStatus = 3;
      return false;
    }

    if (!this.singleShot) {
      this.responseWaiter.reset();
    }

    return startSwiping();
  }

  private void initialize()
  {
    if (this.responseWaiter.isDebugEnabled()) {
      System.out.println("MANUFACTURER: " + Build.MANUFACTURER);
      System.out.println("BRAND       : " + Build.BRAND);
      System.out.println("PRODUCT     : " + Build.PRODUCT);
      System.out.println("MODEL       : " + Build.MODEL);
      System.out.println("BOARD       : " + Build.BOARD);
      System.out.println("DEVICE      : " + Build.DEVICE);
      System.out.println("DISPLAY     : " + Build.DISPLAY);
    }

    this.state = CSwiperState.STATE_IDLE;
    this.readerStatus = 0;
    this.queue = new SampleQueue();
    this.recorder = new AudioCapture(this.responseWaiter, this.queue);
    this.headsetDetector = new HeadsetDetector(this.responseWaiter);
    // Built after the queue so the recorder and processor share the same instance.
    this.processor = new SignalProcessor(this.responseWaiter, this.queue);
    this.sender = new SerialSender(this.responseWaiter);

    setDetectDeviceChange(true);
    registerHeadsetReceiver();
  }

  private void scheduleTimeout(boolean singleShot)
  {
    // Replaces any pending timeout, so only one power-on timeout, 10 s after the last start, is
    // ever live.
    if (this.timer != null) {
      cancelTimeout();
    }
    this.timer = new Timer();
    this.timeoutTask = new PowerOnTimeoutTask(this, singleShot);
    this.timer.schedule(this.timeoutTask, 10000L);
  }

  final void resendLast()
  {
    if ((this.sender != null) && (this.responseWaiter.expectAck)) {
      // Only frames whose first byte is -117, as built by sendCommand and the welcome screen, are
      // resent.
      if (this.sampleBuffer[0] == -117) {
        this.queue.clear();

        this.sender.send(this.sampleBuffer);
        this.responseWaiter.waitFor(5, 1500);

        this.responseWaiter.responding = true;
        this.responseWaiter.index = 0;
      }
    }
  }

  final void sendPinRequest() {
    if (this.sender == null)
      return;
    // Two-byte frame; the second byte is left at zero.
    this.sampleBuffer = new byte[2];

    this.sampleBuffer[0] = -116;

    this.displayWelcome = false;
    this.queue.clear();
    this.sender.send(this.sampleBuffer);

    this.responseWaiter.waitFor(5, 1500);

    this.responseWaiter.responding = true;
    this.responseWaiter.index = 0;
    this.responseWaiter.expectAck = false;
  }

  private boolean startSwiping()
  {
    if ((this.readerStatus != 2) && (this.readerStatus != 1)) {
      this.readerStatus = 2;
      this.retryCount = 0;
      // Type 1 powers the reader through the sender, then waits up to 2500 ms for it. Type 0 only
      // records and arms the waiter, and goes straight to STATE_RECORDING with readerStatus back
      // at 0.
      if (this.readerType == 1) {
        scheduleTimeout(this.singleShot);
        this.queue.clear();
        this.recorder.start();
        this.processor.start();

        this.sender.connect();

        this.responseWaiter.startWaiting(2500L);
      } else {
        this.queue.clear();
        this.recorder.start();
        this.processor.start();

        this.responseWaiter.arm();

        this.state = CSwiperState.STATE_RECORDING;
        this.readerStatus = 0;
      }
      return true;
    }

    System.out.println("runStatusChange == STATUS_DETECTING || runStatusChange == STATUS_READY");
    return false;
  }

  private void registerHeadsetReceiver() {
    try {
      // Registers at most once; Integer.MAX_VALUE priority asks to be offered the headset and
      // media button broadcasts first.
      if (this.headsetReceiver == null) {
        this.headsetReceiver = new HeadsetReceiver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HEADSET_PLUG");
        filter.addAction("android.intent.action.MEDIA_BUTTON");

        filter.setPriority(Integer.MAX_VALUE);
        this.context.registerReceiver(this.headsetReceiver, filter);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void unregisterHeadsetReceiver() {
    try {
      if (this.headsetReceiver != null) {
        this.context.unregisterReceiver(this.headsetReceiver);
      }
      this.headsetReceiver = null;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  final void cancelTimeout()
  {
    // When the task has already run or been cancelled, cancel() returns false and the timer fields
    // are left as they are.
    if ((this.timeoutTask != null) && 
      (this.timeoutTask.cancel())) {
      this.timer.purge();
      this.timer.cancel();
      this.timeoutTask = null;
      this.timer = null;
    }
  }

  @Override
  protected CardSwiperListener getDevice()
  {
    return this.readerDevice;
  }

  @Override
  protected void setDevice(CardSwiperListener listener) {
    this.readerDevice = listener;
  }

  @Override
  public void deleteCSwiper() {
    stopCSwiper();
    unregisterHeadsetReceiver();
    super.deleteCSwiper();
  }

  @Override
  public boolean detectDeviceChange() {
    return this.deviceChangeDetection;
  }

  @Override
  public String getCSwiperKsn()
  {
    // A running session is stopped first, with a 500 ms pause, so single-shot detection can start
    // from idle.
    if (this.readerStatus != 0) {
      stopCSwiper();
      try {
        Thread.sleep(500L);
      } catch (InterruptedException ex) {
        ex.printStackTrace();
      }
    }

    if (startDetection(true)) {
      // Polls every millisecond until a response arrives or stopCSwiper returns readerStatus to 0.
      // The calling thread is blocked meanwhile.
      while (("".equals(this.responseWaiter.response)) && (this.readerStatus != 0))
        try {
          Thread.sleep(1L);
        } catch (InterruptedException ex) {
          ex.printStackTrace();
        }
    }
    if ("".equals(this.responseWaiter.response)) {
      // Falls back to defaultKsn, empty unless set, when no response came.
      this.responseWaiter.response = this.defaultKsn;
    }
    try {
      Thread.sleep(300L);
    } catch (InterruptedException ex) {
      ex.printStackTrace();
    }

    return this.responseWaiter.response;
  }

  @Override
  public CSwiperState getCSwiperState()
  {
    return this.state;
  }

  @Override
  public boolean isDevicePresent()
  {
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.intent.action.HEADSET_PLUG");

    // With a null receiver Android registers nothing and only returns the last sticky HEADSET_PLUG
    // intent, or null if there is none.
    Intent stickyIntent = this.context.registerReceiver(null, filter);

    return HeadsetDetector.isPresent(stickyIntent);
  }

  @Override
  public void resetScreen()
  {
    if (this.sender == null) {
      return;
    }
    this.queue.clear();
    // After more than 40 elapsed units a two-byte -115 frame is sent. Otherwise the welcome text
    // is shown using the key 3 frame layout.
    if (this.responseWaiter.elapsed > 40) {
      this.sampleBuffer = new byte[2];

      this.sampleBuffer[0] = -115;

      this.sender.send(this.sampleBuffer);
    } else {
      this.displayWelcome = true;
      try {
        int length = "\r\n      欢迎使用\r\n\r\n  掌上移动支付终端".getBytes("GB2312").length;
        this.sampleBuffer = new byte[3 + length];
        this.sampleBuffer[0] = -117;
        this.sampleBuffer[1] = 3;
        this.sampleBuffer[2] = ((byte)length);
        System.arraycopy("\r\n      欢迎使用\r\n\r\n  掌上移动支付终端".getBytes("GB2312"), 0, this.sampleBuffer, 3, length);
        this.sender.send(this.sampleBuffer);
      } catch (UnsupportedEncodingException ex) {
        ex.printStackTrace();
      }
    }
    this.responseWaiter.waitFor(5, 1500);

    this.responseWaiter.responding = true;
    this.responseWaiter.index = 0;
    this.responseWaiter.expectAck = false;
  }

  @Override
  public void setDetectDeviceChange(boolean enabled)
  {
    this.deviceChangeDetection = enabled;
  }

  @Override
  public boolean setStartParameter(int key, Object value)
  {
    // A value of the wrong type is rejected with false. Keys other than 1-3 report success but are
    // not stored.
    if (key == 1) {
      if (!(value instanceof Integer))
        return false;
    }
    else if (key == 2) {
      if (!(value instanceof String))
        return false;
    }
    else if (key == 3) {
      if (!(value instanceof String))
        return false;
    }
    else {
      return true;
    }

    this.parameters.put(Integer.valueOf(key), value);

    return true;
  }

  @Override
  public void startCSwiper()
  {
    this.startMode = 0;
    // Until the waiter is ready the call only starts detection, and nothing is sent yet.
    if (!this.responseWaiter.ready) {
      startDetection(false);
    }
    else
      sendCommand("");
  }

  @Override
  public void startCSwiper(String text)
  {
    this.startMode = 1;
    if (!this.responseWaiter.ready) {
      startDetection(false);
      this.pendingInput = text;
    } else {
      sendCommand(text);
    }
  }

  @Override
  public void startInputPIN()
  {
    this.startMode = 2;
    if (!this.responseWaiter.ready) {
      startDetection(false);
    }
    else
      sendPinRequest();
  }

  @Override
  public void stopCSwiper()
  {
    // Already stopped when readerStatus is 0, so repeated calls do nothing.
    if (this.readerStatus == 0)
      return;

    this.parameters.clear();

    cancelTimeout();

    this.responseWaiter.ready = false;
    this.responseWaiter.counter = 0;
    this.responseWaiter.responding = false;
    this.responseWaiter.index = 0;
    this.responseWaiter.expectAck = false;

    // In single-shot mode the status drops to 0 before the components stop, which ends the wait
    // loop in getCSwiperKsn early. Otherwise it is reset only after every component has stopped.
    if (this.singleShot) {
      this.state = CSwiperState.STATE_IDLE;
      this.readerStatus = 0;
    }

    this.processor.stop();
    this.headsetDetector.stopDetection();

    if ((this.sender != null) && (this.sender.isOpen())) {
      this.sender.close();
    }
    if (this.recorder.isRecording()) {
      this.recorder.stop();
    }
    if (!this.singleShot) {
      this.state = CSwiperState.STATE_IDLE;
      this.readerStatus = 0;
    }
  }
}
