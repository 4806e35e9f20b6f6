package com.newland.mobjack.inner;

import java.util.ArrayList;

/**
 * Status is -1 until set; 0 means at least one frame was added and can no longer be turned into a
 * failure.
 */
final class DecodeResult {
	int status = -1;
	ArrayList frames; /*byte[]*/
	int mode = 0;
	DecodeResult(int mode){
		this.mode = mode;
		this.frames = new ArrayList(3);
	}
	
	int getStatus(){
		return this.status;
	}
	
	void setStatus(int status){
		if(this.frames.size() > 0) return; /*if we have got at least one valid frame, then it should not be set as failure.*/
		this.status = status;
	}
	
	void addFrame(byte[] frame){
		if(frame != null){
			this.frames.add(frame); 
			this.status = 0; /*we got a new Frame*/
		}		
	}
	
	int getFrameCount(){
		return this.frames.size();
	}
	
	/**
	 * Returns null for an index past the end, but a negative index still throws.
	 */
	byte[] getFrame(int index){
		if(index < this.frames.size()){
			return (byte[])this.frames.get(index);
		}else{
			return null;
		}
	}
}
