/*
 * Runnable that forwards a device-plugged event to the swiper's listener when one is set.
 */
package com.newland.mobjack.inner;

class DevicePluggedNotifier
  implements Runnable
{
  final AudioCSwiper msr;

  DevicePluggedNotifier(AudioCSwiper msr)
  {
    this.msr = msr;
  }

  public void run()
  {
    if (this.msr.listener != null)
      this.msr.listener.onDevicePlugged();
  }
}
