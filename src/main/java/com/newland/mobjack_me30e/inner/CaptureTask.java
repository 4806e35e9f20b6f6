/*
 * Runnable that runs AudioCapture.recordLoop on the thread that AudioCapture.start creates.
 */
package com.newland.mobjack_me30e.inner;

class CaptureTask
  implements Runnable
{
  final AudioCapture capture;

  CaptureTask(AudioCapture capture)
  {
    this.capture = capture;
  }

  @Override
  public void run()
  {
    this.capture.recordLoop();
  }
}
