/*
 * Start/stop contract that CSwiperDevice uses to drive its signal processor.
 */
package com.newland.mobjack_me30e.inner;

interface Lifecycle
{
  void start();

  void stop();
}
