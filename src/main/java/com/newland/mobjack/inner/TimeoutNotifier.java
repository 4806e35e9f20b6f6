/*
 * Runnable that forwards a timeout event to the swiper's listener when one is set.
 */
package com.newland.mobjack.inner;

class TimeoutNotifier
  implements Runnable
{
  final AudioCSwiper msr;

  TimeoutNotifier(AudioCSwiper msr)
  {
    this.msr = msr;
  }

  public void run()
  {
    if (this.msr.listener != null)
      this.msr.listener.onTimeout();
  }
}
