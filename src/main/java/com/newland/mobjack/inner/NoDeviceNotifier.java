/*
 * Runnable that tells the swiper's listener no device was detected, if a listener is set.
 */
package com.newland.mobjack.inner;

class NoDeviceNotifier
  implements Runnable
{
  final AudioCSwiper msr;

   NoDeviceNotifier(AudioCSwiper msr)
  {
    this.msr = msr;
  }

  public void run()
  {
    if (this.msr.listener != null)
      this.msr.listener.onNoDeviceDetected();
  }
}
