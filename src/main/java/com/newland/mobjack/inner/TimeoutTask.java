/*
 * Timer task run when a swiper wait expires. It either stops the swiper or, if the card info is
 * still empty, reports error -2 to the session.
 */
package com.newland.mobjack.inner;

import java.util.TimerTask;

class TimeoutTask extends TimerTask
{
  final AudioCSwiper msr;
  private final boolean stopOnTimeout;

  TimeoutTask(AudioCSwiper msr, boolean stopOnTimeout)
  {
    this.msr = msr;
    this.stopOnTimeout = stopOnTimeout;
  }

  public void run() {   
    // When stopOnTimeout is false, the error is raised only for an empty cardInfo. A null cardInfo
    // matches neither branch, so nothing happens.
    if (this.stopOnTimeout){
      this.msr.stopCSwiper();
    }	    
    else if ("".equals(this.msr.session.cardInfo)) 
      this.msr.session.onError(new ErrorCode(-2, "上电响应失败"));
  }
}
