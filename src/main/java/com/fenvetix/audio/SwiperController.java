/*
 * Wraps a CardReader2 core built from a Context and a SwipeListener, and forwards start, stop,
 * reset and status queries to it. The enums name decode outcomes, reader states and keypad keys.
 * start and readData need the core to report STATE_IDLE, and stop needs it not to; otherwise each
 * throws IllegalStateException.
 */
package com.fenvetix.audio;

import android.content.Context;

public class SwiperController {
	
	/**
	 * onDecodeError receives one of these values.
	 */
	public enum DecodeError {
		/**
		 * 解析成功
		 */
		DECODE_SUCCESS, 

		/**
		 * 刷卡失败
		 */
		DECODE_SWIPE_FAIL, 

		/**
		 * CRC校验失败
		 */
		DECODE_CRC_ERROR, 

		/**
		 * 通讯错误
		 */
		DECODE_COMM_ERROR, 
		
		/**
		 * 磁道1解析失败
		 */
		DECODE_TRACK1_ERROR,
		
		/**
		 * 磁道2解析失败
		 */
		DECODE_TRACK2_ERROR,
		
		/**
		 * 磁道3解析失败
		 */
		DECODE_TRACK3_ERROR,
		/**
		 * 未知错误
		 */
		DECODE_UNKNOWN_ERROR
	}

	public enum ReaderState {
		/**
		 * 空闲中
		 */
		STATE_IDLE, 

		/**
		 * 等待设备连接
		 */
		STATE_WAITING_FOR_DEVICE, 

		/**
		 * 录音中
		 */
		STATE_RECORDING, 

		/**
		 * 解析中
		 */
		STATE_DECODING
	}

	public enum KeyCode {
		KEY_0, 
		KEY_1, 
		KEY_2, 
		KEY_3, 
		KEY_4, 
		KEY_5, 
		KEY_6, 
		KEY_7, 
		KEY_8, 
		KEY_9,
		KEY_PIN, 
		KEY_BACK, 
		KEY_CANCEL, 
		KEY_ENTER,
		KEY_CLEAR, 
		KEY_UNKNOWN
	}
	
	public interface SwipeListener{
		
		/**
		 * 产生一个错误
		 * @param type
		 * @param err
		 */
		void onError(int type,String  err);
		
		/**
		 * 录音开始
		 */
		void onWaitingForCardSwipe();
		
		/**
		 * 录音或解码超时
		 */
		void onTimeout();
		
		/**
		 * 已打断当前操作
		 */
		void onInterrupted();
		
		/**
		 * 刷卡设备已连接
		 */
		void onDevicePlugged();
		
		/**
		 * 刷卡设备已断开
		 */
		void onDeviceUnplugged();
		
		/**
		 * 正在解码中
		 */
		void onDecodingStart();
		
		/**
		 * 等待设备连接
		 */
		void onWaitingForDevice();
		
		/**
		 * 未检测到音频刷卡设备
		 */
		void onNoDeviceDetected();
		
		/**
		 * 检测到刷卡事件，正在解码
		 */
		void onCardSwipeDetected();		
		
		/**
		 * 解码完成
		 * @param data 原始数据
		 * @param trackLen1 Track1数据有效长度
		 * @param trackLen2 Track2数据有效长度
		 * @param trackLen3 Track3数据有效长度
		 */
		void onDecodeCompleted(String formatID, String ksn,
				String data, int trackLen1, int trackLen2,
				int trackLen3, String maskedTracks, String maskedTracks2, String maskedTracks3,
				String extraData);
		
		/**
		 * 解码错误
		 */
		void onDecodeError(DecodeError state);
	}
	

	/**
	 * 刷卡控制
	 */
	
	public SwiperController(Context ctx,SwipeListener listener) {
		 // The listener goes straight to the core, and this class keeps no reference of its own.
		 core = new CardReader2(ctx, listener);
	}

	/**
	 * 启动刷卡
	 */
	public void start(){
		// A second start while waiting, recording or decoding throws instead of enabling swipe
		// again.
		if(core.getState() != ReaderState.STATE_IDLE){
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		core.enableSwipe();
	}
	
	/**
	 * 停止刷卡
	 */
	public void stop(){
		// Stopping an idle controller throws, so callers should check getState() first; every
		// other state, including STATE_WAITING_FOR_DEVICE, reaches cancel().
		if(core.getState() == ReaderState.STATE_IDLE){
			throw new IllegalStateException("CSwiperController is not running, still in IDLE state");
		}
		core.cancel();
	}
	
	/**
	 * 重置刷卡控制器所需资源
	 */
	public void reset(){
		// Unlike start and stop, reset has no state check and calls release() in any state.
		core.release();
	}
	
	/**
	 * 获得当前状态
	 */
	public ReaderState getState(){
		return core.getState();
	}
	
	/**
	 * 是否插入了音频刷卡设备
	 */
	public boolean isDeviceReady(){
		return core.isHeadsetMicPresent();
	}
		
	/**
	 * 是否正在录音
	 */
	public boolean isRecording(){
		return core.isListening();
	}
	
	/**
	 * 当前录音/停止状态	
	 * @param enabled 录音/停止
	 */
	public void setEnabled(boolean enabled){
		// There is no state check here; the flag passes directly to the core.
		core.setListening(enabled);
	}
	
	/**
	 * 获取KSN，仅在空闲状态下可调用
	 */
	public String readData(){
		// This is the same idle check as start, so the KSN is read only when no swipe is under
		// way.
		if(core.getState() != ReaderState.STATE_IDLE){
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		return core.getKsn();
	}
	
	
	/**
	 * 实现底层实现
	 */
	private CardReader2 core;
}
