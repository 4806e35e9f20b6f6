/*
 * Drives an audio-jack card reader. It watches headset-plug and noisy-audio broadcasts, powers the
 * device through a DeviceControl, and then either reads a KSN or waits for a card swipe, reporting
 * the outcome to a SwipeListener. start runs a decode cycle on a new thread, while decode runs a
 * KSN session on the caller's thread. Both share boolean flags (isStartRecord, isSessionActive,
 * isStopRecord, isWorkMode) that the public methods, the broadcast receiver and a mute-monitor
 * timer all read and write. Outcomes are queued by postEvent and delivered to the listener by
 * dispatchEvent on a Handler looper. Per-model settings are loaded at construction, and release
 * unregisters the receiver and cancels the monitor timer.
 */
package com.fenvetix.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.com.melrevik.DeviceException;
import cn.com.melrevik.cube.control.DeviceControl;
import cn.com.melrevik.cube.control.DeviceControlManager;
import cn.com.melrevik.util.ByteUtils;

import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SwipeReader extends BroadcastReceiver{
	
	/**
	 * Error codes stored in errorNo before an error event is queued; onError receives them. Only
	 * ERROR_FAIL_TO_START is set by the code here.
	 */
	public static int ERROR_NOT_READY = -1;
	public static int ERROR_FAIL_TO_START = -2;
	public static int ERROR_UNKNOWN = -3;

	
	private ReaderState state = null;
	private SwipeListener listener = null;
	private DecodeTask decodeTask = null;
	/**
	 * FIFO of pending events. postEvent adds under eventLock and dispatchEvent polls one per
	 * handler message, so listeners see events in the order they were posted.
	 */
	private Queue<EventType> events = new LinkedList<EventType>();
	private Context context = null;
	/**
	 * stateLock guards isPlugin; eventLock guards the events queue. Both are created in the
	 * constructor, and methods that use them return early while they are null.
	 */
	private Object stateLock = null;
	private Object  eventLock = null;
	private boolean isPlugin = false;
	private boolean isEventsEnabled = false;
	private String errorMsg = "";
	private int errorNo = 0;
	private int model = -1;
	private String formatId = "";
	public String ksn = "";
	private String cardEncTrack2 = "";
	private int encTrack3Len = 0;
	private int encTrack2Len = 0;
	private int maskedPanLen = 0;
	private String encRandom = "";
	private String cardNo = "";
	private String deviceExpiryDate = "";
	private String checkValue = "";
	/**
	 * Defaults used unless configure receives a value between 8000 and 48000 inclusive.
	 */
	int pickupSampleRate = 48000;
	int playbackSampleRate = 48000;
	/**
	 * transcode and encry_type are passed unchanged from runDecodeCycle through decodeCard into
	 * trans.
	 */
	private byte transcode = -122;
	private byte encry_type = 1;
	/**
	 * Subtracted from the stream's maximum volume whenever the device is powered on; for example,
	 * max 15 and gap 2 give volume 13.
	 */
	private int volumeGap = 0;
	/**
	 * Passed to trans as the timeout for the card-swipe receive.
	 */
	private int sendIntervalMilSecond = 30000;
	private Double samprate = 30.0;
	private boolean isStartRecord = false;
	private boolean isSessionActive = false;
	/**
	 * Set when an unplug or noisy-audio signal interrupts an active session, so the stream is
	 * muted and stop is called only once. The mute monitor clears it and unmutes once both session
	 * flags are false.
	 */
	private boolean isNewSwipe = false;
	/**
	 * Set by trans when the swipe wait passes its limit. runDecodeCycle reads it to choose the
	 * Timeout path over DecodeError or DecodeCompleted.
	 */
	private boolean isTimeout = false;

	/**
	 * Delivers event messages. It is bound either to the constructing thread's looper or to the
	 * one created by LooperThread.
	 */
	private Handler handler = null;

	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private Timer meTimer = null;
	private TimerTask meTimerTask = null;
	
	//Looper handle
	private Looper hlooper = null;

	//recv timeout
	private int recvtime = 200;
	/**
	 * recvtime and blocktime are passed to rpDev.powerOn. configure only accepts values from 1 to
	 * 999.
	 */
	private int blocktime = 250;

	
	/**
	 * Audio gain passed to powerOn. loadGainByModel can overwrite it from DeviceProfiles.groups.
	 */
	private int gain = 0;
	/**
	 * Text left over after the five numeric fields of a DeviceProfiles.profiles entry. It is
	 * passed to powerOn.
	 */
	private String swipe_config = "";
	private int stream = AudioManager.STREAM_MUSIC;

	/**
	 * Half-second tick count from startTimer, reset to 0 by stopTimer. trans treats a value above
	 * 58 as a timeout.
	 */
	private int time = 0;
	/********************************************************
	 * 刷卡器状态
	 ********************************************************/
	public enum ReaderState {
		STATE_IDLE(1),              /*空闲*/
		STATE_WAITING_FOR_DEVICE(2),/*当前等待刷卡器连接*/
		STATE_RECORDING(3),			/*录音模式中*/
		STATE_DECODING(4);			/*解码模式中*/
		
    	private int i;
    	private ReaderState(int i) {
    		this.i = i;
    	}
    }

	/********************************************************
	 * 刷卡器事件类型
	 ********************************************************/
	public enum EventType {
		EVENT_WaitingForDevice(0),  	/*等待连接刷卡器事件*/
		EVENT_Plugged(1),			   	/*连接刷卡器事件*/
		EVENT_Unplugged(2),			 	/*拔出刷卡器事件*/
		EVENT_NoDeviceDetected(3),	  	/*未检测到设备事件*/
		EVENT_WaitingForCardSwipe(4),   /*等待刷卡事件*/
		EVENT_CardSwipeDetected(5), 	/*检测到刷卡事件*/
		EVENT_Interrupted(6),		   	/*刷卡中断事件*/
		EVENT_Timeout(7),			   	/*操作超时事件*/
		EVENT_DecodeCompleted(8),	   	/*解码完成事件*/
		EVENT_DecodeError(9),		   	/*解码错误事件*/
		EVENT_Error(10),				/*错误事件*/
		EVENT_GetKsn(11),			   	/*获取KSN事件*/
		EVENT_GetCrc(12),			   	/*获取CRC事件*/
		EVENT_DecodingStart(13),		/*开始解码事件*/
		EVENT_NULL(14);			    	/*无效事件*/
		
    	private int i;
    	private EventType(int i) {
    		this.i = i;
    	}
    }

	/********************************************************
	 * 解码错误
	 ********************************************************/
	public enum DecodeError {
		DECODE_SWIPE_FAIL(1),		 	/*刷卡失败*/
		DECODE_CRC_ERROR(2),			/*CRC错误*/
		DECODE_COMM_ERROR(3),		   	/*通讯错误*/
		DECODE_UNKNOWN_ERROR(4);		/*未知错误*/
		
    	private int i;
    	private DecodeError(int i) {
    		this.i = i;
    	}
    }
	
	
	/**
	 * Each callback is invoked from dispatchEvent on the handler's looper thread, one queued event
	 * per handler message.
	 */
	public interface SwipeListener {
		void onWaitingForCardSwipe();
		void onDevicePlugged();
		void onDeviceUnplugged();
		void onNoDeviceDetected();
		void onDecodeError(DecodeError e);
		void onTimeout();
		void onDecodeCompleted(
				String formatID,			     	//格式ID
				String format_Ksn,					//ksn
				String format_EncTracks,		 	//磁道加密数据
				int format_Track3Len,				//3磁道加密数据长度
				int format_Track2Len,			 	//2磁道加密数据长度
				int Random_NumberLen,			 	//随机数长度
				String Format_EncRandom,		 	//随机数
				String cardNo,					 	//卡号
				String expiryDate,				 	//有效期
				String checkValue
			);
		void onWaitingForDevice();
		void onInterrupted();
		void onError(int errorCode, String error);
		void onDecodingStart();
		void onCardSwipeDetected();
	}
	
	/**
	 * The DecodeTask is built before the model config is loaded, so it fetches the DeviceControl
	 * and reads the stream's max and current volume at this point. It restores that current volume
	 * after each power-off.
	 */
	public SwipeReader(Context context, SwipeListener listener)  {
		this.context = context;
		this.state = ReaderState.STATE_IDLE;
		this.listener = listener;
		
		this.stateLock = new Object();
		this.eventLock = new Object();
		
		this.decodeTask = new DecodeTask();
		
		hlooper = Looper.myLooper();
		// Calling threads with no Looper get a dedicated LooperThread that assigns handler itself.
		// Otherwise the handler runs on this thread's looper.
		if (hlooper == null) {
			
			new LooperThread().start();
		} else {
			
			initHandler();
		}
		
		String model = Build.MODEL;
		loadDeviceConfig(model);
		loadGainByModel(model);
		
		// The same receiver instance is registered for both actions, so one unregisterReceiver
		// call in release removes both.
		this.context.registerReceiver(this, new IntentFilter(Intent.ACTION_HEADSET_PLUG));  // 注册广播
		this.context.registerReceiver(this, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		
		startMuteMonitor();
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// An audio-becoming-noisy broadcast during an active session is treated as an unplug. The
		// stream is muted and the session is stopped. The isNewSwipe check keeps this from
		// repeating until the mute monitor clears it.
		if ((AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()) )
				&& (isSessionActive || isStartRecord)
				&& isNewSwipe == false ){
			
			isNewSwipe = true;
			setPlugged(false);
			this.decodeTask.audioManager.setStreamMute(stream, true);
			stop();

		}

		if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG))
		{
			// The plug state extra is 1 when plugged and 0 when unplugged. Any other value is
			// ignored, and a missing extra is skipped.
			if(intent.hasExtra("state")){
				
				if (intent.getIntExtra("state", 0) == 0){
					updatePlugState(false);
				}
				if (intent.getIntExtra("state", 0) == 1){
					updatePlugState(true);
				}
	        }
		}
		
	}

	
	/**
	 * Waits for the reader to become free and then starts the decode cycle on a new thread. Each
	 * wait loop sleeps in 100 ms steps and gives up once loop passes 10, which is 11 sleeps or
	 * about 1.1 s. If the reader is still busy after both waits, ERROR_FAIL_TO_START is queued
	 * instead.
	 */
	public void start() {

		lastStartTime = System.currentTimeMillis();

		int loop = 0;
	    try {
	        // wait up to about 1s
	        while (this.state != SwipeReader.ReaderState.STATE_IDLE) {
	            Thread.sleep(100);
	            // loop equal 1, means 100ms
	            loop++;
	            if (loop > 10) {
	                break;
	            }
	        }
			loop = 0;
			
			while (this.isSessionActive || this.isStartRecord) {
	            Thread.sleep(100);
	            // loop equal 1, means 100ms
	            loop++;
	            if (loop > 10) {
	                break;
	            }
	        }
			

	        
	        // device is not ready, unexpected error
	        if (this.state != SwipeReader.ReaderState.STATE_IDLE) {
	            this.errorNo = ERROR_FAIL_TO_START;
	            reportError("ERROR_FAIL_TO_START");
	            return;
	        }
			

	        if(isSessionActive || isStartRecord) {
	            this.errorNo = ERROR_FAIL_TO_START;
	            reportError("ERROR_FAIL_TO_START");
	            return;
	        }

	        // start the decode task
	        this.model = MODE_DECODE;
	        this.isStartRecord = true;
	        this.isStopRecord = false;
	        new Thread(decodeTask).start();
	        return;
	    } catch (Exception e) {
	        this.errorNo = ERROR_FAIL_TO_START;
	        reportError("ERROR_FAIL_TO_START");
	        return;
	    }
	}	
	 

	
	// call stop to stop recording
	public void stop() {
		// runDecodeCycle and trans check isStopRecord at several points to end the cycle early.
		// giveUpCard also asks the device to abandon a card read already in progress.
		this.isStopRecord = true;
		this.decodeTask.giveUpCard();
	}
	
	
	//call release to unregister broadcast receiver
	public void release() {
		// Cancels only the mute monitor. It does not call stop, but giveUpCard still tries to
		// abandon a card read that is in progress.
		this.context.unregisterReceiver(this);
		this.decodeTask.giveUpCard();
		if (meTimer != null) {
			meTimer.cancel();
			meTimer = null;
		}
	}
	
	/**
	 * Runs a KSN session synchronously on the calling thread through dispatchLoop. It returns the
	 * KSN, or an empty string if the reader is busy, the session fails or the KSN fails validation
	 * in sendKsnCmd.
	 */
	public String decode() {
		
		lastStartTime = System.currentTimeMillis();
		try {
			if (isSessionActive || isStartRecord){
	            this.errorNo = ERROR_FAIL_TO_START;
	            reportError("ERROR_FAIL_TO_START");
	            return "";
			}
			// Cleared before the session so that a failed run returns an empty value rather than
			// the previous KSN.
			ksn = "";
			this.model = MODE_RECORD;
			this.isStopRecord = false;
			decodeTask.dispatchLoop();
		} catch (Exception e) {
			
			return "";
		}
		return ksn;
	}
	
	/**
	 * Updates the plug flag without queuing events, unlike updatePlugState.
	 */
	public void setPlugged(boolean isPlugged) {
		if (this.stateLock == null)
			return;
		
		synchronized(this.stateLock) {
			this.isPlugin = isPlugged;
		}
	}
	
	
	
	public boolean isPlugged() {
			synchronized(this.stateLock) {
				return this.isPlugin;
			}
	}
	
	public ReaderState getState() {
		return this.state;
	}
	
	/**
	 * Selects which routine DecodeTask runs: MODE_RECORD runs the KSN session and MODE_DECODE runs
	 * the card decode cycle.
	 */
	public static int MODE_RECORD = 0;
	public static int MODE_DECODE = 1;
	
	
	
	/**
	 * Only gates the Plugged and Unplugged events from updatePlugState. Other events are always
	 * queued.
	 */
	public void setEventsEnabled(boolean eventsEnabled) {
		this.isEventsEnabled = eventsEnabled;
	}
	
	public boolean isEventsEnabled() {
		return this.isEventsEnabled;
	}
	

	
	/**
	 * Any message with a non-null obj triggers one dispatchEvent call. postEvent sends exactly one
	 * such message per queued event.
	 */
	public void initHandler() {
		
		handler = new Handler(){
			public void handleMessage (Message msg) {

				if (msg.obj != null) {
					if(decodeTask == null)
						return;
					dispatchEvent();
				}
			};
		};		
	}
	
	
	/**
	 * Static, so the values are shared by every instance. start and decode stamp lastStartTime;
	 * runSession and trans stamp lastStopTime.
	 */
	static long lastStartTime;
	static long lastStopTime;
	
	/**
	 * Polls every 5 ms after a 1 s delay. If the wired headset is gone during a session, it mutes
	 * the stream, marks the reader unplugged and calls stop. After the session flags clear, it
	 * unmutes the stream and resets isNewSwipe. It runs only once, until release cancels it.
	 */
	public void startMuteMonitor() {
		if (meTimer == null) {
			meTimerTask = new TimerTask() {

				@Override
				public void run() {

					if(decodeTask == null){
						return;
					}
					if (!decodeTask.audioManager.isWiredHeadsetOn()
							&& (isSessionActive || isStartRecord)
							&& isNewSwipe == false){

						isNewSwipe = true;
						setPlugged(false);
						decodeTask.audioManager.setStreamMute(stream, true);
						
						stop();
					}
					
					if (isNewSwipe){
						if(isSessionActive == false && isStartRecord == false){
							decodeTask.audioManager.setStreamMute(stream, false);
							isNewSwipe = false;
						}
					}
				}
				
			};
        	meTimer = new Timer();
        	meTimer.schedule(meTimerTask, 1000,5);
		}
	}
	
	
	
	/**
	 * Looks up the device model in DeviceProfiles.profiles by its first column. The second column
	 * is split on commas into five integers: pickup rate, playback rate, volume gap, recvtime and
	 * blocktime. For example, "44100,44100,2,200,250,rest" yields those five numbers and passes
	 * "rest" as swipe_config. Parse errors are swallowed, which leaves the defaults in place.
	 */
	public void loadDeviceConfig(String code){
		try{
			if(code.equals("")){
				return;
			}else{
				boolean code_flag = false;
				
				int params_len = 0;
				params_len = DeviceProfiles.profiles.length;
				
				int i = 0;
				// Stops at the first matching row. If none matches, i ends at the array length and
				// code_flag stays false.
				for(i=0;i<params_len;i++){
					if(DeviceProfiles.profiles[i][0].equals(code)){
						code_flag = true;
						break;
					} 
				}
							
				if(code_flag == true){
					String model_params = DeviceProfiles.profiles[i][1];
					
	            	String s1 = model_params.substring(0, model_params.indexOf(","));
	            	int pickupSampleRate = Integer.parseInt(s1);
	            	model_params = model_params.substring(model_params.indexOf(",")+1);
	            	s1 = model_params.substring(0, model_params.indexOf(","));
	            	int playbackSampleRate = Integer.parseInt(s1);
	            	model_params = model_params.substring(model_params.indexOf(",")+1);
	            	s1 = model_params.substring(0, model_params.indexOf(","));
	            	int volumeGap = Integer.parseInt(s1);
	            	model_params = model_params.substring(model_params.indexOf(",")+1);
	            	s1 = model_params.substring(0, model_params.indexOf(","));
	            	int recvtime = Integer.parseInt(s1);
	            	model_params = model_params.substring(model_params.indexOf(",")+1);
	            	s1 = model_params.substring(0, model_params.indexOf(","));
	            	int blocktime = Integer.parseInt(s1);
	            	model_params = model_params.substring(model_params.indexOf(",")+1);

	            	// A gain of -1 fails configure's 0 to 99 check, so the gain is left unchanged
	            	// here and set afterwards by loadGainByModel.
	            	configure(pickupSampleRate, playbackSampleRate, volumeGap, recvtime, blocktime, -1, model_params);
				}
			}
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Looks up the model in DeviceProfiles.groups and sets gain from the second column of the
	 * first match, with no range check. Non-numeric values and other exceptions are swallowed.
	 */
	public void loadGainByModel(String code){
		try{
			if(code.equals("")){
				return;
			}else{
				boolean code_flag = false;
				
				int params_len = 0;
				
				params_len = DeviceProfiles.groups.length;
				
				int i = 0;
				for(i=0;i<params_len;i++){
					if(DeviceProfiles.groups[i][0].equals(code)){
						code_flag = true;
						break;
					} 
				}
							
				if(code_flag == true){
					this.gain = Integer.parseInt(DeviceProfiles.groups[i][1]);

				}
			}
		}catch(Exception e){
			
		}
	}
	
	

	/**
	 * Each numeric argument is applied only if it is in range; otherwise the current value is
	 * kept. Sample rates must be 8000 to 48000, volumeGap must be at least 0, recvtime and
	 * blocktime must be 1 to 999, and gain must be 0 to 99. model_params is always stored.
	 */
	public void configure(
			int pickupSampleRate, 
			int playbackSampleRate, 
			int volumeGap, 
			int recvtime,
			int blocktime,
			int gain,
			String model_params) {
		if (pickupSampleRate >= 8000 &&
				pickupSampleRate <= 48000) {
			this.pickupSampleRate = pickupSampleRate;
		}
		if (playbackSampleRate >= 8000 &&
				playbackSampleRate <= 48000) {
			this.playbackSampleRate = playbackSampleRate;
		}
		if (volumeGap >= 0) {
			this.volumeGap = volumeGap;
		}
		
        if(recvtime >0 && recvtime <1000){
        	this.recvtime = recvtime;
        }
        
        
        if(blocktime >0 && blocktime <1000){
        	this.blocktime = blocktime;
        }
		
        
        if(gain >=0 && gain <100){
        	this.gain  = gain;
        }
		
        this.swipe_config = model_params;
	}
	
	
	
	
	/**
	 * Stores the new plug state and, if events are enabled, queues Plugged or Unplugged. A
	 * repeated broadcast with the same state queues the event again.
	 */
	public void updatePlugState(boolean isPlugged) {
		
		    if (this.stateLock == null)
		        return;
		    
		    synchronized(this.stateLock) {
		        this.isPlugin = isPlugged;
		    }
		    
		    if (this.isEventsEnabled && this.decodeTask != null) {
		        if (this.isPlugin)  {
		        	postEvent(SwipeReader.EventType.EVENT_Plugged);
		        } else {
		        	postEvent(SwipeReader.EventType.EVENT_Unplugged);
		        }
		    }
	}
	
	
	/**
	 * Adds the event and sends one message under the same lock, keeping the number of messages
	 * equal to the number of queued events. It requires handler to be assigned already.
	 */
	private void postEvent(SwipeReader.EventType event)  {
		if (this.eventLock == null)
			return;
		
		synchronized(this.eventLock) {
			this.events.add(event);
			Message msg = Message.obtain();
			msg.obj = "event";
			handler.sendMessage(msg);
		}
	}

	
	
	/**
	 * Handles one queued event per call. EVENT_GetKsn, EVENT_GetCrc and EVENT_NULL fall to the
	 * default branch and reach no listener.
	 */
	protected void dispatchEvent() {
		if (this.eventLock == null)
			return;
		SwipeReader.EventType event = null;
		
		synchronized(this.eventLock) {
			event = this.events.poll();
		}
		if (event == null)
			return;
		switch (event)  {
			case EVENT_WaitingForCardSwipe:
		    	
		    	// Dropped if the reader was unplugged after the event was queued.
		    	if (!this.isPlugged()) 
		    		break;
		    	this.listener.onWaitingForCardSwipe();
	    		
		    	break;
			case EVENT_CardSwipeDetected:  
				this.listener.onCardSwipeDetected();
				break;
			case EVENT_DecodeCompleted:
				this.listener.onDecodeCompleted(formatId, ksn, cardEncTrack2, encTrack3Len, encTrack2Len, maskedPanLen,
						encRandom, cardNo, deviceExpiryDate, checkValue);
				break;
			case EVENT_DecodeError:
				this.listener.onDecodeError(DecodeError.DECODE_SWIPE_FAIL);
				break;
			case EVENT_Plugged:  
				// Sleeps on the handler thread for 500 ms, then rechecks the plug state, so a
				// brief plug-in that is removed in time reports nothing. Other events wait behind
				// this delay.
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e2) {
					
					e2.printStackTrace();
				}
		    	if (!this.isPlugged()) {
		    		break;
		    	}
		    	this.listener.onDevicePlugged();
		    	break;
			case EVENT_Error:
				this.listener.onError(this.errorNo,errorMsg);
				break;
			case EVENT_DecodingStart:
				this.listener.onDecodingStart();
				break;
			case EVENT_Interrupted:
				this.listener.onInterrupted();
				break;
			case EVENT_NoDeviceDetected:
				this.listener.onNoDeviceDetected();
				break;
			case EVENT_Timeout: 
				this.listener.onTimeout();
				break;
			case EVENT_Unplugged:
				// Clears the cached KSN. If a session or decode is still running, an Interrupted
				// event is queued after this one.
				this.ksn = "";
		    	this.listener.onDeviceUnplugged();
		    	if (this.isStartRecord || this.isSessionActive)
		    		this.postEvent(SwipeReader.EventType.EVENT_Interrupted);
		    	break;
			case EVENT_WaitingForDevice:
				this.listener.onWaitingForDevice();
				break;
			default:
				break;

		}
	}
	
	
	/**
	 * Sets errorMsg and queues an error event. Callers set errorNo beforehand, and onError
	 * receives both values.
	 */
	private void reportError(String cause)
	{
		if (cause.contains("")) {
	        this.errorMsg  = "";
	        this.postEvent(SwipeReader.EventType.EVENT_Error);
	    } else if (cause.contains("")) {
	        this.errorMsg   = "";
	        this.postEvent(SwipeReader.EventType.EVENT_DecodeError);
	    } else if (cause.contains("")) {
	        this.errorMsg   = "";
	        this.postEvent(SwipeReader.EventType.EVENT_Error);
	    } else if (cause.contains("")) {
	        this.errorMsg   = "";
	        this.postEvent(SwipeReader.EventType.EVENT_Error);
	    } else if (cause.contains("")) {
	        this.errorMsg   = "读第三磁道出错，请注意刷卡手势";
	        this.postEvent(SwipeReader.EventType.EVENT_Error);
	    }else {
	    	this.errorMsg = cause;
		    this.postEvent(SwipeReader.EventType.EVENT_Error);
	    }
	}
	
	/**
	 * Counts half-second ticks in time, starting with an immediate tick, so time is 59 after about
	 * 29 s. It does nothing if the timer already exists.
	 */
	private void startTimer() {
        if (mTimer == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    time++;
                }
            };
            mTimer = new Timer();
            mTimer.schedule(mTimerTask, 0, 500);
        }
    }
	
	/**
	 * Resets time only when a timer was running, so a later startTimer begins counting from zero.
	 */
	private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            time = 0;
        }

    }

    /**
     * 将字节数组转为16进制的字符串
     * @param bytes
     * 待转数据
     * @return
     * 转换后的16进制字符串
     */
	private String bytesToHex(byte[] bytes) {
		// Each byte becomes two uppercase hex characters, high nibble first. Digits are appended
		// as numbers and values 10 to 15 map through digital. For example, 0x3A gives "3" and then
		// digital[0], which is "A".
		StringBuffer hexStr = new StringBuffer(bytes.length * 2);
		char[] digital = { 'A', 'B', 'C', 'D', 'E', 'F' };

		for (int i = 0; i < bytes.length; i++) {
			if (((bytes[i] & 0xf0) >> 4) <= 9) {
				hexStr.append((byte) ((bytes[i] & 0xf0) >> 4));
			} else {
				hexStr.append(digital[((bytes[i] & 0xf0) >> 4) - 10]);
			}
			if ((bytes[i] & 0x0f) <= 9) {
				hexStr.append((byte) (bytes[i] & 0x0f));
			} else {
				hexStr.append(digital[(bytes[i] & 0x0f) - 10]);
			}
		}
		return hexStr.toString();
	}
	
	/**
	 * isWorkMode is true between a successful powerOn and powerOff. isCardSwipe is set once trans
	 * starts waiting for a swipe and is cleared at the end of runDecodeCycle.
	 */
	private boolean isStopRecord = false;
	private boolean isWorkMode = false;
	private boolean isCardSwipe = false;
	
	/**
	 * Gives the reader a looper thread when the constructing thread has none. handler is assigned
	 * on this thread after start, not in the constructor.
	 */
	class LooperThread extends Thread {
		
		public void run() {
			Looper.prepare();
			handler = new Handler(){
				public void handleMessage (Message msg) {

					if (msg.obj != null) {
						if(decodeTask == null)
							return;
						dispatchEvent();
					}
				};
			};		
			Looper.loop();
		}
	}
	

	
	/**
	 * Holds the device connection and audio control. Sessions and decode cycles run here, either
	 * on a worker thread through run or on the caller's thread through dispatchLoop.
	 */
	class DecodeTask implements Runnable {

		private int maxVolume = 0;
		private int currentVolume = 0;
		protected DeviceControl rpDev = null;
		
		// the android audio manager
		private AudioManager audioManager = null;
		
		public DecodeTask() {
			this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	        this.maxVolume = this.audioManager.getStreamMaxVolume(stream);
	        this.currentVolume = this.audioManager.getStreamVolume(stream);

			rpDev = DeviceControlManager.getInstance().getDeviceControl();
		}

		@Override
		public void run() {

			// Picks the routine from the outer model field, which start and decode set just before
			// this runs.
			if (model == SwipeReader.MODE_RECORD) {
				runSession();
			}
			
			if (model == SwipeReader.MODE_DECODE) {
				runDecodeCycle();
			}

		}

		
		public void dispatchLoop() {
			
			if (model == SwipeReader.MODE_RECORD) {
				runSession();
			}
			
			if (model == SwipeReader.MODE_DECODE) {
				runDecodeCycle();
			}
		}

		/**
		 * 加电初始化设备
		 */
		private int powerOn() throws DeviceException {
			int retInit = -1;
			
			if(rpDev != null && !isWorkMode )
	        {
				unmuteAndSetVolume();
				retInit = rpDev.powerOn(pickupSampleRate, playbackSampleRate, gain, recvtime, stream, context, blocktime, swipe_config);
				
				setVolume();
				if(retInit >=0){
					isWorkMode = true;
				}

	        }
			return retInit;
		}
		
		private boolean sendKsnCmd() throws DeviceException{

			// Rejects a null reply, a 2-byte reply, a failed status or a reply under 8 bytes.
			// Otherwise the KSN is the first 16 hex characters, which is 8 bytes. For example, a
			// 10-byte reply gives 20 hex characters, of which 16 are kept.
			byte[] info = rpDev.sendCommand(new byte[]{}, 3000);
			if(info == null || info.length == 2){
				return false;
			}
			if(!ByteUtils.isSuccess(info)){
				return false;
			}
			if(info.length < 8){
				return false;
			}
			
			ksn = ByteUtils.toHexString(info).substring(0, 16);
			
			// A KSN is accepted only if it begins with "CBC3" in either case. Otherwise the
			// command is sent twice more and only the second reply is checked.
			if(ksn.substring(0, 4).equals("CBC3") || ksn.substring(0, 4).equals("cbc3")){
				return true;
			}

			// retry once
			rpDev.sendCommand(new byte[]{}, 3000);
			info = rpDev.sendCommand(new byte[]{}, 3000);
			if(info == null || info.length == 2){
				return false;
			}
			if(!ByteUtils.isSuccess(info)){
				return false;
			}
			if(info.length < 8){
				return false;
			}
			
			ksn = ByteUtils.toHexString(info).substring(0, 16);
			
			return ksn.substring(0, 4).equals("CBC3") || ksn.substring(0, 4).equals("cbc3");
		}
		
		/**
		 * Restores the volume captured when this task was built and powers the device off with the
		 * given flag. It does nothing unless the device is in work mode.
		 */
		private void powerOff(boolean mode) throws DeviceException{
			if(rpDev != null && isWorkMode)
			{
				resetVolume();
				
				if(mode){
					rpDev.powerOff(true);
				}else{
					rpDev.powerOff(false);
				}
				isWorkMode = false;
			}
		}
		
		/**
		 * Calls giveUp up to 5 times, 10 ms apart, while a session or decode is active. It returns
		 * sooner once the flags clear. DeviceException is swallowed.
		 */
		public void giveUpCard(){
			if(rpDev != null)
			{
				try {
					int i = 0;
					while(isSessionActive || isStartRecord){
						
						rpDev.giveUp();
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						i++;
						if(i>4){
							return;
						}
					}
				} catch (DeviceException e) {
					
				}
			}
		}
		
		/**
		 * The finally block also runs when powerOn fails and returns early, so the device is
		 * always powered off and isSessionActive is cleared. ksn keeps a value only if sendKsnCmd
		 * validated it.
		 */
		public void runSession() {
			
			isSessionActive = true;
			boolean ksnOk = false;
            try {
            	
            	if (this.powerOn()<0){
            		
            		errorNo = SwipeReader.ERROR_FAIL_TO_START;
            		reportError("ERROR_FAIL_TO_START");
 	            	return;
            	}
            	
        		ksnOk = sendKsnCmd();
        		
            } catch (DeviceException e) {
                e.printStackTrace();
            } finally {

                try
                {
               		powerOff(false);
                }
                catch (DeviceException e)
                {
                	e.printStackTrace();
                }
	            
	            isSessionActive = false;
	            isStopRecord = false;
	            if(!ksnOk){
	            	ksn = "";
	            }
	            
                lastStopTime = System.currentTimeMillis();
            }
			
		}
		
	
		/**
		 * Posts WaitingForDevice, powers on and runs decodeCard. In the finally block it sends a
		 * wake-up command after a timeout or after a stop during the swipe wait, then powers off
		 * and returns to idle. It posts exactly one outcome: DecodeError or DecodeCompleted when
		 * neither a timeout nor a stop occurred, Interrupted after a stop, and nothing more after
		 * a timeout because trans already posted Timeout.
		 */
		public void runDecodeCycle() {
	        state = SwipeReader.ReaderState.STATE_WAITING_FOR_DEVICE;
	        postEvent(SwipeReader.EventType.EVENT_WaitingForDevice);
	        
	        // A stop requested before power-on ends the cycle here, without touching the device.
	        if(isStopRecord){
	        	/*将状态变量还原*/
	        	isStopRecord = false;
	        	isStartRecord = false;

	        	state = SwipeReader.ReaderState.STATE_IDLE;
	        	postEvent(SwipeReader.EventType.EVENT_Interrupted);
	        	return;
	        }
	        
			boolean usbFlag = false;
			try {

				if (this.powerOn()<0){
					errorNo = SwipeReader.ERROR_FAIL_TO_START;
					reportError("ERROR_FAIL_TO_START");
					return;
            	}
            	//如果是停止状态，不需要进入
            	if(isStopRecord){
            		return;
            	}
							
				usbFlag = decodeCard(encry_type,transcode,sendIntervalMilSecond);
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try{
					
					// trans sets isStopRecord when the device reports an error, so a device error
					// also leads to Interrupted instead of DecodeError.
					if(isTimeout || (isStopRecord && isCardSwipe)){
						sendWakeUpCmd();
					}
					powerOff(false);
				    isStartRecord = false;
				    state = SwipeReader.ReaderState.STATE_IDLE;
				    
		    		if(!isTimeout && !isStopRecord){
	    		    	if(!usbFlag){
	    		    		//刷卡失败
	    		    		postEvent(SwipeReader.EventType.EVENT_DecodeError);
	    		    	}else{
				    	    postEvent(SwipeReader.EventType.EVENT_DecodeCompleted);
	    		    	}
		    		}
				    if(isStopRecord){
				    	postEvent(SwipeReader.EventType.EVENT_Interrupted);
				    }
				    
				    // Reset last so the flags start clean for the next start call.
				    isTimeout  = false;
				    isStopRecord = false;
				    isCardSwipe = false;

				}catch(DeviceException e){
					e.printStackTrace();
				}
			
			}
 
		}
        
        /**
         * Sends a fresh 16-hex-character random value, stored in encRandom, and parses the reply
         * as hex. Characters 0 to 6 and 6 to 10 form the masked card number around "******",
         * characters 10 to 14 form the expiry as "xx/yy", bytes 7 and 8 give the lengths, and
         * everything from hex index 18 becomes cardEncTrack2. For example, a 12-byte reply gives
         * 24 hex characters, and the last 6 are the track data.
         */
        private boolean decodeCard(
        		byte encry_type,      
        		byte transcode,                
        		int sendIntervalMilSecond      
        		) throws Exception {
      	  
      		encRandom = generateRandomKey();
      		byte[] output = trans(encry_type, transcode, ByteUtils.hexToBytes(encRandom), sendIntervalMilSecond);    


      		if(output!= null){
      			String outStr = bytesToHex(output);
      			
      			postEvent(SwipeReader.EventType.EVENT_DecodingStart);
      			// Fewer than 18 hex characters means fewer than 9 bytes, which is too short to
      			// read output[7] and output[8].
      			if(outStr.length()<18){
      				return false;
      			}else{

      				cardEncTrack2 = outStr.substring(18);

      				encTrack3Len = 0;
      				encTrack2Len = output[7];
      				maskedPanLen = output[8];
      				formatId = "99";
          	    	StringBuffer cardNoAfterStar = new StringBuffer("");
      				cardNoAfterStar.append(outStr.substring(0,6));
      				cardNoAfterStar.append("******");
      				cardNoAfterStar.append(outStr.substring(6, 10));
      				cardNo = cardNoAfterStar.toString();
          			
              	    StringBuffer expiryDateAff = new StringBuffer("");
              	    expiryDateAff.append(outStr.substring(10, 12) + "/");
              	    expiryDateAff.append(outStr.substring(12, 14));
          			deviceExpiryDate = expiryDateAff.toString();

      			}	
      		}else{
      			return false;
      		}
      		return true; 		    

      	    
        }
        
		
		/**
		 * 生成随机数
		 * @return
		 * 生成的随机数
		 */
      	private String generateRandomKey(){
      		
      	    String rand = "";
      	    char randomKey;
      	    Random random = new SecureRandom();
      	    int flag;
      	    // Builds a 16-character string of 0 to 9 and A to F, which hexToBytes turns into 8
      	    // bytes. nextInt()%2 is 1 only for positive odd values, so a digit is picked about a
      	    // quarter of the time; a result of 0 or -1 picks a letter.
      	    do{  
      		    flag = random.nextInt()%2;
      		    if(flag==1){
      		    	randomKey = (char) (48+Math.abs(random.nextInt())%10);
      		    }else{
      		    	randomKey = (char) (65+Math.abs(random.nextInt())%6);

      		    }
      		    rand+= Character.toString(randomKey);
      	    }while(rand.length()<16);
      	    return rand; 
      	}
		
        	private byte[] trans( byte encry_type,
                      byte transcode,
                      byte[] data,
                      int interTimeOut) throws Exception{
        	  
        		byte[] cmd_head = new byte[]{};
        	  
        		byte[] buffer = null;
        	  	byte[] output;
        	  
        	  	byte[] sendData = ByteUtils.concat(cmd_head,data);
        	  	
        	  	// Checked before any device I/O, so a stop requested during power-on ends the
        	  	// cycle here.
        	  	if(isStopRecord){

        	  		return null;
        	  	}
        	  	
	        	// The first exchange reports through getLastError. A negative value ends the cycle
	        	// as a stop. A value of 0 starts the timeout clock, posts WaitingForCardSwipe and
	        	// waits up to interTimeOut ms for the swipe data.
	        	rpDev.sendThenRecv(sendData,0,0);
	        	int i = rpDev.getLastError();

	        	if(i < 0){
	        		isStopRecord = true;
	        		return null;
	        	}else if(0 == i) {
	        		
	        		isCardSwipe = true;
	        		lastStopTime = System.currentTimeMillis();
	        		startTimer();
        		    postEvent(SwipeReader.EventType.EVENT_WaitingForCardSwipe);
        		    
	        		buffer = rpDev.sendThenRecv(null,1,interTimeOut);
	        		
	        	}
	        	
	        	i = rpDev.getLastError();
        	  	if(i < 0){
        	  		stopTimer();
        	  		return null;
        	  	//超时处理
		        }else if(0 == i && time >58){

		             postEvent(SwipeReader.EventType.EVENT_Timeout);
		             isTimeout = true;
		             stopTimer();
		             return null;
        	  	}else{

	        		stopTimer();
        	  	}
        	  	
        	  	// A successful reply longer than 2 bytes has its last 2 bytes removed before it is
        	  	// returned. For example, a 14-byte reply gives 12 bytes of card data.
        	  	if (!ByteUtils.isSuccess(buffer)) {

            		return null;
            	}else if(buffer.length ==2 ){

            		return null;
            	}else{
            		output = buffer;
            	    postEvent(SwipeReader.EventType.EVENT_CardSwipeDetected);
                	output = ByteUtils.truncate(output, output.length-2);                	
            	}

        	    return output;
        	}
        	
        	
        	/**
        	 * Sends a fixed 4-byte command with a 3 s timeout. It is sent only while the reader is
        	 * plugged and the device is in work mode.
        	 */
        	private void sendWakeUpCmd() throws DeviceException{
    			boolean dev_state = isPlugged();
    			
    	    	if(rpDev != null && dev_state == true && isWorkMode){
    	    		byte[] sendData = new byte[4];
    	    		sendData[0] = (byte)0xE1;
    	    		sendData[1] = 0x03;
    	    		sendData[2] = 0x02;
    	    		rpDev.sendCommand(sendData, 3000);
    	    	}
        	}
        	
        	/**
        	 * The mute is cleared before the volume is set, because a muted stream would not carry
        	 * the signal to the reader.
        	 */
        	protected void unmuteAndSetVolume(){
                if(audioManager!=null)
                {
                    audioManager.setStreamMute(stream, false);
                    audioManager.setStreamVolume(stream, (maxVolume-volumeGap), 0);
                }
        	}
        	
        	protected void setVolume(){
                if(audioManager!=null)
                {
                    audioManager.setStreamVolume(stream, (maxVolume-volumeGap), 0);
                }
        	}
        	
        	protected void resetVolume(){
                if(audioManager!=null)
                {
                    audioManager.setStreamVolume(stream, currentVolume, 0);
                }
        	}
        	
	}

	public boolean isAvailable() {
		return true;
	}
	
}
