/*
 * Thread body for AudioRecorder.start. run blocks inside record until recording stops.
 */
package com.newland.mobjack.inner;

class RecorderRunnable implements Runnable
{
    final AudioRecorder recorder;

    RecorderRunnable(final AudioRecorder recorder)
    {
        this.recorder = recorder;
    } // init

    public void run()
    {
        this.recorder.record();
    } // run
}
