/*
 * Adapter that runs HeadsetMonitor.runMonitor on whichever thread executes it.
 */
package com.newland.mobjack.inner;

class PollRunnable implements Runnable
{
    final HeadsetMonitor reader;

    PollRunnable(final HeadsetMonitor reader)
    {
        this.reader = reader;
    } // init

    public void run()
    {
        this.reader.runMonitor();
    } // run
}
