/*
 * Captures mono 16-bit microphone audio and hands it to the native driver while a command is in
 * progress. init builds an AudioRecord and starts it, rebuilding and retrying on failure. run then
 * reads 200-sample blocks in a loop and forwards them only while startReocrd has set the recording
 * flag. Blocks read while the flag is off are discarded, and the recorder is released once stop
 * clears running.
 */
package cn.com.melrevik.cube.driver;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import cn.com.melrevik.cube.util.os.CubeDriverJni;

public class RecordThread implements Runnable {
	private final String tag = "cn.com.melrevik.middleware.business.RecordThread";

	// 采样率
	private int sampleRate = 44100;
	// 输入声音频道数目
	private final int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;	//单声道
	// 每个采样的字节数目
	private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

	private AudioRecord audioRecord;

	private boolean running = true;

	private Object lock = new Object();
	private boolean recording = false;

	// 构造方法
	public RecordThread(int sampleRate) {
		// Same 4000..48000 Hz range as DeviceControlImpl and Sender.
		if (sampleRate < 4000 || sampleRate > 48000) {
			throw new IllegalArgumentException(sampleRate + "Hz is not a supported sample rate.");
		}
		this.sampleRate = sampleRate;
	}

	/**
	 * The HandlerThread argument is not kept; this behaves like the single-argument constructor.
	 */
	public RecordThread(HandlerThread handlerThread, int sampleRate) {
		if (sampleRate < 4000 || sampleRate > 48000) {
			throw new IllegalArgumentException(sampleRate + "Hz is not a supported sample rate.");
		}
		this.sampleRate = sampleRate;
	}

	// 初始化函数
	public boolean init() {
        createAudioRecord();
        int retryNum = 0;
        boolean started = false;
        // Up to three start attempts, the first plus two retries 10 ms apart; e.g. failing twice
        // and succeeding on the third attempt returns true.
        while (!(started = tryStartRecording()) && retryNum < 2) {
            try {
                retryNum++;
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Success here means an AudioRecord exists and recording has started; otherwise the
        // recorder is released, since run never takes it over.
        if (!started && audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        return started && (audioRecord != null);
	}

	// 运行函数
	public void run() {
        CubeDriverJni cubeDriverJni = CubeDriverJni.getInstance();

		while (running) {

		    // 录音缓存
		    short[] data = new short[100*2
		                             ];

			// 读取音频数据
            audioRecord.read(data, 0, 100*2
                    );

            boolean isRecording;
            // The flag is read under the same lock that startReocrd/stopRecord use, so a change
            // from a command thread applies from the next block.
            synchronized (lock) {
                isRecording = recording;
            }

            if (isRecording) {
                cubeDriverJni.pushData(data);
            }
		}

		// Cleanup runs on this thread after stop, so init and run must not share the recorder with
		// any other user.
		if (audioRecord != null) {
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}
	}

	/** 试启动录音 false 需要重新初始化音频对象 true 成功启动 */
    private boolean tryStartRecording() {
        try {
            // State 1 is AudioRecord.RECORDSTATE_STOPPED, meaning the start did not take, so a new
            // recorder is built for the next attempt.
            audioRecord.startRecording();
            boolean started = false;
            Thread.sleep(10);
            int state = audioRecord.getRecordingState();
            if (1 == state) {
                createAudioRecord();
            } else {
                started = true;
            }

            return started;
        } catch (Exception e) {
            // Any exception, such as calling start on a null or uninitialized recorder, also
            // rebuilds it and reports failure.
            createAudioRecord();
            return false;
        }
    }

    /* 创建并初始化录音对象，返回结果：0 成功 其他 失败 */
    private int createAudioRecord() {
        // --获得缓冲区字节大小
        int bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRate,
                channelConfig, audioFormat);
        // Any previous recorder is released before being replaced, and the buffer is four times
        // the minimum size; callers ignore the return code, so failure shows only as a null
        // audioRecord.
        if (audioRecord != null) {
            audioRecord.release();
        }
        audioRecord = null;
        try {
            // --创建AudioRecord对象
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    sampleRate, channelConfig, audioFormat,
                    bufferSizeInBytes * 4);
        } catch (IllegalArgumentException ex) {
            audioRecord = null;
            return -1;
        }
        return 0;
    }

	/**
	 * Called by DeviceControlImpl before each exchange; stopRecord closes the window afterwards.
	 */
	public void startReocrd() {
		synchronized (lock) {
			recording = true;
		}
	}

	public void stopRecord() {
        synchronized (lock) {
            recording = false;
        }
	}

	public void stop() {
		// Only clears the flag; the loop ends after its current read.
		running = false;
	}

}
