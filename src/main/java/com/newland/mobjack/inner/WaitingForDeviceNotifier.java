/*
 * Runnable that, only when a listener is set, puts the swiper into the waiting-for-device state
 * and then tells the listener.
 */
package com.newland.mobjack.inner;

import com.fenvetix.cswiper.CSwiperReader;

class WaitingForDeviceNotifier
  implements Runnable
{
  final AudioCSwiper msr;

  WaitingForDeviceNotifier(AudioCSwiper msr)
  {
    this.msr = msr;
  }

  public void run()
  {
    if (this.msr.listener != null) {
      this.msr.cswiperState = CSwiperReader.CSwiperState.STATE_WAITING_FOR_DEVICE;
      this.msr.listener.onWaitingForDevice();
    }
  }
}
