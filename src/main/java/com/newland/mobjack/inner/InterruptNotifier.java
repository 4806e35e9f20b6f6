/*
 * Runnable that forwards an interruption event to the swiper's listener when one is set.
 */
package com.newland.mobjack.inner;

class InterruptNotifier
  implements Runnable
{
  final AudioCSwiper msr;

  InterruptNotifier(AudioCSwiper msr)
  {
    this.msr = msr;
  }

  public void run()
  {
    if (this.msr.listener != null)
      this.msr.listener.onInterrupted();
  }
}
