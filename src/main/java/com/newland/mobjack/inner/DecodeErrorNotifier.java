/*
 * Runnable that reports the session's decode result to the listener as an error, then discards it.
 * pendingStart is true only while the callback runs.
 */
package com.newland.mobjack.inner;

class DecodeErrorNotifier
  implements Runnable
{
  final AudioCSwiper msr;

  DecodeErrorNotifier(AudioCSwiper msr)
  {
    this.msr = msr;
  }

  public synchronized void run()
  {
	  this.msr.pendingStart=true;
    if (this.msr.listener != null)
      this.msr.listener.onDecodeError(this.msr.session.decodeResult);
    this.msr.pendingStart=false;
    this.msr.session.decodeResult = null;
  }
}
