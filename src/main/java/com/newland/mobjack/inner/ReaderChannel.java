/*
 * Start and stop contract for the sample consumer; AudioCSwiper puts AudioReader or PollingThread
 * behind it.
 */
package com.newland.mobjack.inner;

interface ReaderChannel
{
    void start();

    void stop();
}
