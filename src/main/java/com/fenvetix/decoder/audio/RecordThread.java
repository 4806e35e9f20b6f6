/*
 * Records mono 16-bit PCM from the microphone on a dedicated thread and passes fixed-size chunks
 * of samples to a consumer through a SyncQueue that read() drains. The thread starts paused.
 * resumeRecording() starts the AudioRecord, rebuilding it if needed, and wakes the loop. pause()
 * stops the recorder, and terminate() releases it and ends the loop. run() holds this object's
 * monitor for its whole life and gives it up only inside wait().
 */
package com.fenvetix.decoder.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.fenvetix.decoder.util.SyncQueue;
import com.fenvetix.decoder.config.DecodeParams;

import java.util.Date;

public class RecordThread extends Thread {

	/**
	 * 采样率
	 */
	private int sampleRate = 44100;

	/**
	 * 缓冲区容量，是实际需要的容量的倍数
	 */
	private int bufferMultiplier = 4;

	/**
	 * 录音机最小缓冲区
	 */
	private int minBufferSize = 0;

	/**
	 * 录音机
	 */
	private AudioRecord audioRecord = null;

	/**
	 * 缓冲区
	 */
	private int bufferSize = 0;

	/**
	 * 录音数据流队列
	 */
	private SyncQueue<short[]> audioQueue = new SyncQueue<short[]>();
	/**
	 * 停止标志
	 */
	private boolean stopped = false;

	/**
	 * 暂停标志
	 */
	private boolean paused = true;

	private long waitTimeout = 3000;

	/***
	 * 构造函数
	 * 
	 * @param decodeParams
	 */
	public RecordThread(DecodeParams decodeParams) {
		this.sampleRate = decodeParams.getSampleRate();
		this.bufferMultiplier = decodeParams.getBufferMultiplier();
	}

	/**
	 * The flag is set before stopping, so a read that fails because of the stop causes no restart;
	 * the loop instead clears the queue and parks.
	 */
	public void pause() {
		paused = true;
		stopAudioRecord();
	}

	/**
	 * Blocks until run() is parked in wait(). It sleeps 100 ms while still holding the monitor, so
	 * the woken loop cannot read until this method returns. If no recorder starts within
	 * waitTimeout, no notify is sent.
	 */
	public synchronized void resumeRecording() {
		paused = false;
		if (waitForRecording(waitTimeout)) {
			notify();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * The interrupt breaks a pending wait() in run(), and the stopped flag set just before turns
	 * that into a loop exit.
	 */
	public void terminate() {
		paused = true;
		stopped = true;
		releaseAudioRecord();
		this.interrupt();
	}

	/**
	 * Blocks with no timeout until the run loop queues a chunk.
	 */
	public short[] read() {
		return this.audioQueue.poll();
	}

	public void clearQueue() {
		if (audioQueue != null) {
			audioQueue.clear();
		}
	}

	/**
	 * Synchronized so that the new thread's run(), which locks the same object, cannot start
	 * looping until both flags are reset here.
	 */
	@Override
	public synchronized void start() {
		super.start();
		stopped = false;
		paused = true;
	}

	/**
	 * 运行线程，从麦克风采集音频数据，放入音频数据流队列
	 */
	@Override
	public void run() {
		synchronized (this) {
			super.run();
			try {
				raiseThreadPriority();
				while (true) {
					if (paused) {
						clearQueue();
						try {
							wait();
						} catch (InterruptedException e) {
							if (stopped)
								break;
						}

					}

					if (stopped) {
						break;
					}

					int count;
					int remind = bufferSize;
					int pos = 0;
					short[] tempBuffer = new short[bufferSize];

					// Partial reads advance pos and shrink remind until the chunk is full. For
					// example, a 3528-sample chunk read as 2048 and then 1480 samples ends with
					// remind 0. An error code or a zero count stops the filling early.
					do {
						count = audioRecord.read(tempBuffer, pos, remind);
						if (count == AudioRecord.ERROR_INVALID_OPERATION
								|| count == AudioRecord.ERROR_BAD_VALUE || count == 0) {
							break;
						}
						pos += count;
						remind -= count;
					} while (remind > 0);

					// LAST READ SIZE IS > 0 => PUSH DATA INTO QUEUE
					if (count > 0) {
						// A positive last count means the loop ran until remind reached 0, so only
						// full chunks are queued.
						audioQueue.offer(tempBuffer);
					}
					// READ FAILED => INIT MIC AGAIN UNLESS PAUSE() OR
					// TERMINATE() METHOD WAS CALLED
					else if (!paused && !stopped) {
						releaseAudioRecord();
						restartAudioRecord();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cleanup();
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * 初始化录音机
	 */
	private void initAudioRecord() {
		try {
			minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			bufferSize = minBufferSize;

			this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					sampleRate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, minBufferSize * bufferMultiplier);
		} catch (Exception e) {
			Log.e("RecordThread",
					"RecordThread : initForAudioRecord exception...");
			e.printStackTrace();
		}
	}

	/**
	 * 启动录音机
	 */
	private boolean startAudioRecord() {
		try {
			if (audioRecord != null) {
				// already recording ?
				if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					return true;
				}

				// not yet recording ? => start ...
				try {
					audioRecord.startRecording();
					if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
						return true;
					}
				} catch (IllegalStateException e) {
				}
			}
		} catch (Exception e) {
			Log.e("RecordThread",
					"RecordThread : startForAudioRecord exception...");
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 启动失败时重新初始化录音机并再次启动
	 */
	private boolean restartAudioRecord() {
		if (!startAudioRecord()) {
			releaseAudioRecord();
			initAudioRecord();
			return startAudioRecord();
		}
		return true;
	}

	/**
	 * 反复重新初始化并启动录音机，直到成功、超时或线程停止
	 */
	private boolean waitForRecording(long timeOut) {
		// Each failed try releases, rebuilds and restarts the recorder with no pause between
		// tries. Time is checked only after a failure, so with timeOut 3000 the last try may
		// finish past 3000 ms. A set stopped flag ends the retries with false.
		if (!startAudioRecord()) {
			releaseAudioRecord();
			Date startDate = new Date();
			do {
				releaseAudioRecord();
				initAudioRecord();
				if (startAudioRecord()) {
					return true;
				} else {
					Date nowDate = new Date();
					long during = nowDate.getTime() - startDate.getTime();
					if (during >= timeOut)
						return false;
				}
			} while (!stopped);
			return false;
		}
		return true;
	}

	/***
	 * 停止
	 */
	private void stopAudioRecord() {
		try {
			if (audioRecord != null) {
				// stop() runs only when the state is STATE_INITIALIZED.
				if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
					try {
						audioRecord.stop();
					} catch (IllegalStateException e) {
					}
				}
			}
		} catch (Exception e) {
			Log.e("RecordThread",
					"RecordThread : stopAudioRecord exception...");
			e.printStackTrace();
		}
	}

	/**
	 * 释放
	 */
	private void releaseAudioRecord() {
		try {
			if (audioRecord != null) {
				stopAudioRecord();
				audioRecord.release();
				// Nulling the field makes startAudioRecord() return false until initAudioRecord()
				// builds a new recorder.
				audioRecord = null;
			}
		} catch (Exception e) {
			Log.e("RecordThread",
					"RecordThread : releaseAudioRecord exception...");
			e.printStackTrace();
		}
	}

	private void raiseThreadPriority() {
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
	}

	private void cleanup() {
		releaseAudioRecord();
		if (audioQueue != null) {
			audioQueue.clear();
		}
	}
}
