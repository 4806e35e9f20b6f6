/*
 * Writes queued blocks of 16-bit samples to a timestamped PCM file on external storage from its
 * own thread. put adds at the front of a synchronized linked list and run takes from the back, so
 * blocks are written in arrival order. run polls without pausing until stop clears its flag, then
 * closes the stream; blocks still queued at that moment are not written.
 */
package cn.com.melrevik.cube.driver;

import android.os.Environment;

import cn.com.melrevik.util.Tools;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

public class HandlerThread implements Runnable{
	private boolean running = true;
	private BufferQueue buffer = new BufferQueue();
	
	public void put(short[] data){
		buffer.push(data);
	}
	public void run() {
		//文件写入
		FileOutputStream fos = null;
		DataOutputStream  dos = null;
		// If the file cannot be opened, dos stays null and the loop keeps draining the queue
		// without writing.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+
						System.currentTimeMillis()+"_input_reverseme.pcm");
		if(file.exists()){
			file.delete();
		}
		try {
			fos = new FileOutputStream(file);
			BufferedOutputStream bfos=new BufferedOutputStream(fos);
			dos=new DataOutputStream(bfos);
		}catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		while(running){
			short[] data = buffer.pop();
			if(data!=null){
	            for(int i=0;i<data.length;i++){
	            	// Every sample becomes two bytes; the byte order is decided by
	            	// Tools.shortToBytes with desc false.
	            	byte[] byte_data = Tools.shortToBytes(data[i],2,false);
	                if(dos!=null){
	                	try {
							dos.write(byte_data);
						} catch (IOException e) {
							e.printStackTrace();
						}
	                }
	            }
			}
		}
		if(dos!=null)
			try {
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	
	public void stop(){
		running = false;
	}
	
	/**
	 * 保存数据队列
	 */
	private class BufferQueue{
		private LinkedList<short[]> queue = new LinkedList<short[]>();
		public synchronized void push(short[] p){
			// addFirst together with removeLast gives first-in, first-out order; pop returns null
			// when the queue is empty.
			queue.addFirst(p);
		}
		public synchronized short[] pop(){
			if(queue.isEmpty()){
				return null;
			}
			return queue.removeLast();
		}
	}

}
