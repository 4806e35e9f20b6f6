/*
 * Loops until stopped, pushing a fixed three-sample buffer into the native driver every 3 seconds
 * unless woken early. Each pass sets pushRequested before waiting. setPushData(false) or stop
 * clears it, and stop also notifies the wait, so a pass whose flag was cleared skips the push.
 */
package cn.com.melrevik.cube.driver;

import cn.com.melrevik.cube.util.os.CubeDriverJni;

public class RecordReaderListening implements Runnable{
	private boolean running = true;
	
	private boolean pushRequested = false;
    synchronized public boolean isPushData(){
    	return pushRequested;
    }
    synchronized public void setPushData(boolean val){
    	pushRequested = val;
    }
	
	@Override
	public void run(){
		while(running){
			try {
				synchronized(this){
				    pushRequested = true;
	                this.wait(3000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(pushRequested){
		        short[] pushBuf = new short[3];
				pushBuf[0] = Short.parseShort("23456");
				pushBuf[1] = Short.parseShort("23456");
				pushBuf[2] = Short.parseShort("23456");
				CubeDriverJni.getInstance().pushData(pushBuf);
			}
		}
	}
	
	public void stop(){
		pushRequested = false;
		synchronized(this){
		    notify();
		}
		running = false;
	}
}
