/*
 * Runnable that tells the swiper's listener a card swipe was detected, and does nothing when no
 * listener is set.
 */
package com.newland.mobjack.inner;

class CardSwipeNotifier
  implements Runnable
{
  final AudioCSwiper msr;

  CardSwipeNotifier(AudioCSwiper msr)
  {
    this.msr = msr;
  }

  public void run()
  {
    if (this.msr.listener != null)
      this.msr.listener.onCardSwipeDetected();
  }
}
