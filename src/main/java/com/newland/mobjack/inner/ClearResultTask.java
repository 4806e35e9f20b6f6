/*
 * Runnable that discards the swiper session's pending decode result by setting it to null.
 */
package com.newland.mobjack.inner;

class ClearResultTask
  implements Runnable
{
  final AudioCSwiper msr;

  ClearResultTask(AudioCSwiper msr)
  {
    this.msr = msr;
  }

  public void run()
  {
    this.msr.session.decodeResult = null;
  }
}
