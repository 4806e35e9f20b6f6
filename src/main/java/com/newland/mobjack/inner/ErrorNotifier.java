/*
 * Runnable that passes the session's stored error code and message to the listener, then clears
 * the stored error. The error must be set whenever a listener exists.
 */
package com.newland.mobjack.inner;

class ErrorNotifier
  implements Runnable
{
  final AudioCSwiper msr;

  ErrorNotifier(AudioCSwiper msr)
  {
    this.msr = msr;
  }

  public void run()
  {
    if (this.msr.listener != null)
      this.msr.listener.onError(this.msr.session.error.code, this.msr.session.error.message);
    this.msr.session.error = null;
  }
}
