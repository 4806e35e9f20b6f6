/*
 * Runnable that tells the swiper's listener it is waiting for a card swipe, if a listener is set.
 */
package com.newland.mobjack.inner;

class WaitingForSwipeNotifier
  implements Runnable
{
  final AudioCSwiper msr;

  WaitingForSwipeNotifier(AudioCSwiper msr)
  {
    this.msr = msr;
  }

  public void run()
  {
    if (this.msr.listener != null)
      this.msr.listener.onWaitingForCardSwipe();
  }
}
