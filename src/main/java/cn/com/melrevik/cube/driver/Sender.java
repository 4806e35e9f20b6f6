/*
 * Plays one buffer of 16-bit stereo samples per call through a new static AudioTrack and blocks
 * until it has been played, serving as the playback handle given to CubeDriverJni for each
 * command. sendData refuses to play unless the shared device control reports DevicePowerOn. It
 * sizes the track's buffer to fit the data, waits for the playback head to reach the end, then
 * holds for the configured timeout before releasing the track. fileHandle dumps a buffer to a PCM
 * file, and shortToBytes splits a short into bytes.
 */
package cn.com.melrevik.cube.driver;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;

import cn.com.melrevik.cube.util.CubeHandle;
import cn.com.melrevik.util.Tools;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.com.melrevik.cube.control.DeviceControlManager;
import cn.com.melrevik.cube.state.DeviceState;

/**
 * 播放器
 *
 */
public class Sender implements CubeHandle{
	private final String tag = "cn.com.melrevik.cube.driver.Sender";

	private int sampleRate = 44100;	// 采样率
	private int timeout = 300;	//同步超时时间，默认300ms
	private int streamType = AudioManager.STREAM_MUSIC;	//播放音频流类型
    // 声音频道数目
    private final int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;	//输出立体双通道
    // 每个采样的字节数目
    private final int encoding = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Rate is limited to 4000..48000 Hz; timeout is in milliseconds and streamType is an
     * AudioManager stream.
     */
    public Sender(int sampleRate, int timeout, int streamType) {
        if (sampleRate < 4000 || sampleRate > 48000) {
            throw new IllegalArgumentException(sampleRate + "Hz is not a supported sample rate.");
        }
        this.sampleRate = sampleRate;
        this.timeout = timeout;
        this.streamType = streamType;
    }

    // 播放音频数据
    public int sendData(short[] buffer) {
        // Checked through the singleton manager, so once powerOff switches the state, playback
        // returns -1 without creating a track.
        if (DeviceControlManager.getInstance().getDeviceControl().getState() != DeviceState.DevicePowerOn) {
            return -1;
        }

        int state;
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        // Byte size of the data; the minimum buffer is doubled until it covers it, e.g. a
        // 4096-byte minimum and 3000 shorts (6000 bytes) give 8192.
        int buffsize = buffer.length * 2;
        while (buffsize > minBufferSize) {
            minBufferSize = minBufferSize * 2;
        }
        // Static mode needs the whole buffer written before play, which is why the size was grown
        // to fit.
        AudioTrack track = new AudioTrack(streamType, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STATIC);
        state = 0;
        
        track.write(buffer, 0, buffer.length); // 将缓冲区中的数据写入到AudioTrack
        track.flush();
        track.play(); // 开始播放
        try {
            // Only buffers under 12800 shorts sleep about their playing time,
            // length*500/sampleRate ms, where 500 is 1000 ms over 2 samples per frame; e.g. 8820
            // shorts at 44100 Hz sleep 100 ms, which is 4410 frames.
            if ((buffer.length / 64) < 200) {
                // 等待数据播放
                Thread.sleep(buffer.length * 500 / sampleRate);
            }
            
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        int pos = track.getPlaybackHeadPosition();
        // One frame is two samples (stereo, 16 bit), so this waits until the head has passed the
        // written data. The head stops at the last written frame.
        while(pos < buffer.length/2) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupted wait is reported as -1, but polling continues until the head
                // reaches the end.
                state = -1;
            }
            pos = track.getPlaybackHeadPosition();
        }
        
        try {
            // Same size limit: only shorter buffers wait the sync timeout before the track stops.
            if ((buffer.length / 64) < 200) {
                // 等待同步超时时间
                Thread.sleep(timeout);
            }
            
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        // Each call stops and releases its own track, so no AudioTrack outlives a sendData call.
        track.stop();
        track.release();
        
        return state;
    }

    /**
     * 转存文件
     * @param data
     */
    public void fileHandle(short[] data){
        FileOutputStream fos = null;
        DataOutputStream  dos = null;

        // The file is named by the current millis; a failed open leaves dos null and no samples
        // are written.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+
                "/output_"+System.currentTimeMillis()+".pcm");
        try {
            fos = new FileOutputStream(file);
            BufferedOutputStream bfos=new BufferedOutputStream(fos);
            dos=new DataOutputStream(bfos);
        }catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        // 将录制的内容放到输出流,保存到文件
        if(data!=null){
            for(int i=0;i<data.length;i++){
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

        if(dos!=null)
            try {
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }




    /**
     * With desc true the low byte goes last, otherwise first; e.g. 0x1234, 2 bytes, desc false
     * gives {0x34, 0x12}. byteNum below 1 returns null, and extra bytes beyond 2 repeat the sign.
     */
    public byte[] shortToBytes(short n,int byteNum,boolean desc){
        int tmp=n;
        if(byteNum<1){
            return null;
        }
        byte[] tt = new byte[byteNum];

        if(desc){
            for(int i = tt.length-1; i > -1; i--){
                tt[i] = (Integer.valueOf(tmp & 0xFF)).byteValue();
                tmp = tmp >> 8;
            }
        }else{
            for (int i = 0; i < tt.length; i++) {
                tt[i] = (Integer.valueOf(tmp & 0xFF)).byteValue();
                tmp = tmp >> 8;
            }
        }
        return tt;
    }

}
