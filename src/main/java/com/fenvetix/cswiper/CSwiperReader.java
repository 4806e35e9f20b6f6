package com.fenvetix.cswiper;

import android.content.Context;

import com.newland.mobjack.MobileMSR;

/**
 * Wraps a MobileMSR obtained from MobileMSR.newInstance and forwards every overridden call to it.
 */
public final class CSwiperReader extends MobileMSR {
  // Wrapped reader, shared by all instances
  private static MobileMSR delegate;

  /**
   * Each construction replaces the shared static delegate, so the last instance created drives all
   * existing instances.
   */
  public CSwiperReader(Context context, CardSwipeListener listener) {
    delegate = MobileMSR.newInstance(context, listener);
  }

  /**
   * Each constant carries an int code that nothing shown reads.
   */
  public static enum DecodeError {
    DECODE_SWIPE_FAIL(1), DECODE_CRC_ERROR(2), DECODE_COMM_ERROR(3), DECODE_UNKNOWN_ERROR(4);

    private int code;

    DecodeError(int code) {
      this.code = code;
    }

  }

  /**
   * States carry int codes 1 to 4 that nothing shown reads.
   */
  public static enum CSwiperState {
    STATE_IDLE(1), STATE_WAITING_FOR_DEVICE(2),
    STATE_RECORDING(3), STATE_DECODING(4);

    private int code;

    CSwiperState(int code) {
      this.code = code;
    }
  }

  /**
   * Callback interface for card swipe events.
   */
  public interface CardSwipeListener {

    /**
     * A card swipe has been detected.
     */
    public void onCardSwipeDetected();

    /**
     * On decode error.
     *
     * @param error The decode error occurred.
     */
    public void onDecodeError(DecodeError error);

    /**
     * Waiting for card swipe action.
     */
    public void onWaitingForCardSwipe();

    /**
     * Card swipe data has been detected and begin to decode.
     */
    public void onDecodingStart();

    /**
     * Reader waits for a device being plugged in.
     */
    public void onWaitingForDevice();

    /**
     * Device is plugged in.
     */
    public void onDevicePlugged();

    /**
     * Device is unplugged.
     */
    public void onDeviceUnplugged();

    /**
     * Hardware error occurred.
     *
     * @param error      The hardware error code.
     * @param errorMessage the error message
     */
    public void onError(int error, String errorMessage);

    /**
     * Timeout error event handler.
     */
    public void onTimeout();

    /**
     * No device is detected before timeout.
     */
    public void onNoDeviceDetected();

    /**
     * Swiping was interrupted.
     */
    public void onInterrupted();

    /**
     * On decode completed.
     */
    public void onDecodeCompleted(String formatID, String maskedPAN,
                                  String expiryDate, int track1Length, int track2Length,
                                  int track3Length, String cardHolderName, String ksn,
                                  String serviceCode, String encTracks);

  }

  /**
   * Releases the shared delegate and clears it, so this affects every instance. Calling it twice
   * is harmless because of the null check.
   */
  @Override
  public void deleteCSwiper() {
    if (delegate != null) {
      delegate.deleteCSwiper();
    }
    delegate = null;
  }

  /**
   * After deleteCSwiper, this and the other forwarding methods throw NullPointerException because
   * the delegate is null.
   */
  @Override
  public void setDetectDeviceChange(boolean detected) {
    delegate.setDetectDeviceChange(detected);
  }

  @Override
  public boolean detectDeviceChange() {
    return delegate.detectDeviceChange();
  }

  @Override
  public CSwiperState getCSwiperState() {
    return delegate.getCSwiperState();
  }

  @Override
  public void startCSwiper() {
    delegate.startCSwiper();
  }

  @Override
  public void stopCSwiper() {
    delegate.stopCSwiper();
  }

  @Override
  public boolean isDevicePresent() {
    return delegate.isDevicePresent();
  }

  @Override
  public String getCSwiperKsn() {
    return delegate.getCSwiperKsn();
  }
}
