/*
 * Drives a device over the phone's audio path. powerOn checks the rates, initializes the native
 * driver, loads any stored speed parameters and starts a RecordThread that feeds microphone
 * samples to the driver. Each command method requires DevicePowerOn, switches the recorder's
 * forwarding on, builds a fresh Sender for playback, lets CubeDriverJni run the exchange, then
 * switches forwarding off. After a non-null reply, the driver's speed parameters are compared with
 * the cached copy and written to SharedPreferences. powerOff optionally sends a stop command,
 * marks the device off, and stops the recorder and its worker thread.
 */
package cn.com.melrevik.cube.driver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import cn.com.melrevik.DriverException;
import cn.com.melrevik.cube.control.DeviceControl;
import cn.com.melrevik.cube.state.DeviceState;
import cn.com.melrevik.cube.util.os.CommandResult;
import cn.com.melrevik.cube.util.os.CubeDriverJni;
import cn.com.melrevik.util.Tools;

import java.util.Arrays;

public class DeviceControlImpl implements DeviceControl {
	private final String tag = "cn.com.melrevik.middleware.business.DeviceControlImpl";

	/**
	 * Kept after the context-taking powerOn; while it is null, speed data is neither loaded nor
	 * saved.
	 */
	private Context context = null;	//存放调速数据的上下文

	/**
	 * Replaced by the validated rates from powerOn; trackRate sizes every Sender and, with
	 * recordRate, goes to communicationTest.
	 */
	private int recordRate = 44100;
    private int trackRate = 44100;

	//设备状态
	private DeviceState state = DeviceState.DeviceInitial;	//初始状态

	// 录音处理线程
	private RecordThread recordThread = null;

	//调速参数
	private byte[] speedParam = null;
	/**
	 * Copied into each new Sender: timeout is the wait in ms after playback, and streamType is the
	 * AudioTrack stream.
	 */
	private int timeout = 300;	//同步超时时间
	private int streamType = 3;	//播放音频流类型


	/**
	 * Monitor for state transitions in powerOn/powerOff and for getState.
	 */
	private Object stateLock = null;

	/**
	 * Runs recordThread's loop; powerOff interrupts it after asking the recorder to stop.
	 */
	private Thread workerThread = null;
	//构造方法
	public DeviceControlImpl() {
		stateLock = new Object();
	}
    
	//获取录音采样率
	public int getRate4Record()   {
		return recordRate;
	}
    public int getRate4Track(){return  trackRate;}
	@Override
	public DeviceState getState() {
		synchronized (stateLock) {
			return state;
		}
	}

	//开启设备
	@Override
	public int powerOn(int kGetSamplerate,int kSetSamplerate, int channelConfig, int timeout, int streamType, Context context, int encodingParam, String speedParamStr) throws DriverException{
		// Both rates must lie in 4000..48000 Hz, e.g. 44100 passes and 3000 throws
		// IllegalArgumentException. recordRate is stored before the play rate is checked, so a bad
		// play rate still leaves recordRate changed.
		if(kGetSamplerate<4000||kGetSamplerate>48000)
		{
			throw new IllegalArgumentException(kGetSamplerate + "Hz is not a supported sample rate.");
		}else{
			recordRate = kGetSamplerate;
		}
		if(kSetSamplerate<4000||kSetSamplerate>48000)
		{
			throw new IllegalArgumentException(kSetSamplerate + "Hz is not a supported sample rate.");
		}else{
			trackRate = kSetSamplerate;
		}
		// Context is required here because speed parameters are stored in its SharedPreferences.
		if (context == null){
			throw new IllegalArgumentException("context is null");
		}
		this.context = context;

		// Timeout and stream type are updated even when the device is already on, so a repeat call
		// changes later Senders without restarting anything.
		this.timeout = timeout;
		this.streamType = streamType;

		// Already on: report success without reinitializing the driver or starting a second
		// recorder.
		if (state == DeviceState.DevicePowerOn) {
			return 0;	//已开启
		}

		// 初始化jni
		CubeDriverJni.init(kSetSamplerate,kGetSamplerate,channelConfig, encodingParam);
		//获取机型
		String model = Build.MODEL;
		
        //载入调速数据
		String str = speedParamStr;
        // An empty string means "use the saved value", which is itself empty when nothing was
        // saved; if the result is still empty, no speed parameters reach the driver.
        if (speedParamStr.equals("")){
            str = this.loadSpeedParam();
        }
		Log.i("jdoe","speedParamStr:"+str);
		if (!str.equals("")) {
		    this.speedParam = Tools.stringToBytes(str);
		    CubeDriverJni.getInstance().setSpeedParam(this.speedParam);
		}

		// 初始化录音线程
		recordThread = new RecordThread(kGetSamplerate);

		// init has already started the AudioRecord, and only then is its loop handed to a worker
		// thread; on failure -1 is returned and state stays unchanged.
		if(recordThread.init()){
			workerThread = new Thread(recordThread);
			workerThread.start();
		}else{
			return   -1;
		}

		// State becomes DevicePowerOn only after the recorder is running, and the command methods
		// rely on this before touching recordThread.
		synchronized (this.stateLock) {
			this.state = DeviceState.DevicePowerOn;
		}

		return 0;
	}


	/**
	 * Same start-up without a context or speed parameters; the context field keeps whatever an
	 * earlier call set.
	 */
	public int powerOn(int kGetSamplerate,int kSetSamplerate, int channelConfig, int timeout, int streamType, int encodingParam) throws DriverException{
		
		if(kGetSamplerate<4000||kGetSamplerate>48000)
		{
			throw new IllegalArgumentException(kGetSamplerate + "Hz is not a supported sample rate.");
		}else{
			recordRate = kGetSamplerate;
		}
		if(kSetSamplerate<4000||kSetSamplerate>48000)
		{
			throw new IllegalArgumentException(kSetSamplerate + "Hz is not a supported sample rate.");
		}else{
			trackRate = kSetSamplerate;
		}

		this.timeout = timeout;
		this.streamType = streamType;

		if (state == DeviceState.DevicePowerOn) {
			return 0;	//已开启
		}
		CubeDriverJni.init(kSetSamplerate,kGetSamplerate,channelConfig, encodingParam);
		// 初始化录音线程
		recordThread = new RecordThread(kGetSamplerate);
		if(recordThread.init()){
			workerThread = new Thread(recordThread);
			workerThread.start();
		}else{
			return   -1;
		}
		synchronized (this.stateLock) {
			this.state = DeviceState.DevicePowerOn;
		}

		return 0;
	}

	//关闭设备
	@Override
	public int powerOff(boolean deviceStop) throws DriverException {
		// The stop command needs DevicePowerOn, so it goes out before the state changes; if the
		// device is not on, sendCommand throws and powerOff ends there.
		if (deviceStop) {
			this.deviceStop();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		// From here, Sender.sendData refuses new playback and the command methods throw.
		synchronized (stateLock) {
			this.state = DeviceState.DevicePowerOff;
		}

		// 检查并关闭录音线程
		if (this.recordThread != null) {
			// Only clears the loop flag; the recorder stops and releases its AudioRecord after its
			// current read returns.
			recordThread.stop();
		}

		try {
			Thread.sleep(200);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		// The interrupt comes after the 200 ms pause, and the loop itself exits via its running
		// flag.
		if(workerThread!=null){
			workerThread.interrupt();
		}
		return 0;
	}

	// 发送指令
	public byte[] sendCommand(byte[] data) throws DriverException {
		if (state != DeviceState.DevicePowerOn) {
			throw new DriverException(" sendCommand，state is not powerOn");
		}
		// Microphone samples reach the driver only between startReocrd and stopRecord, that is,
		// during this exchange.
		recordThread.startReocrd();
		CubeDriverJni driver = CubeDriverJni.getInstance();

		// 创建播放器对象
		Sender sender = new Sender(trackRate, this.timeout, this.streamType);
		if(sender.equals(null)){
			return null;
		}
		// The driver plays through the Sender while reading the pushed microphone samples; a null
		// result skips the speed-data handling.
		byte[] ret = driver.execute(sender, data);

		if(ret!=null && context != null){
			//获取调速数据
			byte[] sParam = CubeDriverJni.getInstance().getSpeedParam();
			// The first parameters learned are cached and saved. Later ones that differ are saved,
			// but the cache is not replaced, so they are always compared against that first value.
			if (this.speedParam == null) {	//本地调速数据未初始化
				if (sParam != null) {	//更新调速数据，并保存到本地
					this.speedParam = sParam;
					this.saveSpeedParam(Tools.bytesToString(sParam));
				}
			}
			else {	//本地调速数据已初始化
				if (sParam != null && !Arrays.equals(sParam, this.speedParam)) {	//新调速数据非空，且与本地不一致
					this.saveSpeedParam(Tools.bytesToString(sParam));	//保存调速数据
				}
			}
		}

		recordThread.stopRecord();
		return ret;
	}

	@Override
    public byte[] sendCommand(byte[] data, int len) throws DriverException {
		if (state != DeviceState.DevicePowerOn) {
            throw new DriverException(" sendCommand，state is not powerOn");
		}
		recordThread.startReocrd();
        CubeDriverJni driver = CubeDriverJni.getInstance();

        // 创建播放器对象
        Sender sender = new Sender(trackRate, this.timeout, this.streamType);
        // executeExt receives the explicit length; speed-data handling follows a non-null reply as
        // in the other variants.
        byte[] ret = driver.executeExt(sender, data, len);

		if(ret!=null){
			//获取调速数据
			byte[] sParam = CubeDriverJni.getInstance().getSpeedParam();
			if (this.speedParam == null) {	//本地调速数据未初始化
				if (sParam != null) {	//更新调速数据，并保存到本地
					this.speedParam = sParam;
					this.saveSpeedParam(Tools.bytesToString(sParam));
				}
			}
			else {	//本地调速数据已初始化
				if (sParam != null && !Arrays.equals(sParam, this.speedParam)) {	//新调速数据非空，且与本地不一致
					this.saveSpeedParam(Tools.bytesToString(sParam));	//保存调速数据
				}
			}
		}
        recordThread.stopRecord();
		return ret;
    }

	/**
	 * 发送指令，并接收指定长度的返回数据
	 *
	 * @param data
	 * @param sendLenAfterDest
	 * @param recvLen
	 */
	@Override
	public byte[] sendThenRecv(byte[] data, int sendLenAfterDest, int recvLen) throws DriverException {
		if (state != DeviceState.DevicePowerOn) {
			throw new DriverException(" sendThenRecv，state is not powerOn");
		}
		recordThread.startReocrd();
		CubeDriverJni driver = CubeDriverJni.getInstance();

		// 创建播放器对象
		Sender sender = new Sender(trackRate, this.timeout, this.streamType);
		// Per the interface contract, sendLenAfterDest bytes are sent and recvLen bytes are
		// expected back.
		byte[] ret = driver.processCmd(sender, data, sendLenAfterDest, recvLen);

		if(ret!=null){
			//获取调速数据
			byte[] sParam = CubeDriverJni.getInstance().getSpeedParam();
			if (this.speedParam == null) {	//本地调速数据未初始化
				if (sParam != null) {	//更新调速数据，并保存到本地
					this.speedParam = sParam;
					this.saveSpeedParam(Tools.bytesToString(sParam));
				}
			}
			else {	//本地调速数据已初始化
				if (sParam != null && !Arrays.equals(sParam, this.speedParam)) {	//新调速数据非空，且与本地不一致
					this.saveSpeedParam(Tools.bytesToString(sParam));	//保存调速数据
				}
			}
		}
		recordThread.stopRecord();
		return ret;
	}
	
	// 停机
	public boolean deviceStop() throws DriverException{
	    // Four-byte command whose last byte stays 0; true means the driver returned any reply.
	    byte[] order = new byte[4];
	    order[0] = -31;
	    order[1] = 3;
	    order[2] = 2;
		byte[] ret =  this.sendCommand(order);
		return ret != null;
	}
	
	// 通信测试
	public CommandResult communicationTest() throws DriverException{
		if (state != DeviceState.DevicePowerOn) {
			throw new DriverException(" communicationTest，state is not powerOn");
		}
		recordThread.startReocrd();
		CubeDriverJni driver = CubeDriverJni.getInstance();

		// 创建播放器对象
		Sender sender = new Sender(trackRate, this.timeout, this.streamType);

		CommandResult ret = driver.communicate(sender, trackRate, recordRate);
		recordThread.stopRecord();
		return ret;
	}
	 
	// 回显
	public boolean echo(byte[] data) throws DriverException{
		if (state != DeviceState.DevicePowerOn) {
			throw new DriverException(" echo，state is not powerOn");
		}
		recordThread.startReocrd();
		CubeDriverJni driver = CubeDriverJni.getInstance();

		// 创建播放器对象
		Sender sender = new Sender(trackRate, this.timeout, this.streamType);
		boolean ret = driver.echo(sender, data);
		recordThread.stopRecord();
		return ret;
	}


	// 放弃当前通讯
	@Override
	public boolean giveUp() throws DriverException {
		// Delegates straight to the driver with no state check.
		return CubeDriverJni.getInstance().giveUp();
	}
	
	
	//获取同步失败原因
	@Override
	public int getLastError() throws DriverException {
		return CubeDriverJni.getInstance().getLastError();
	}
	
	
	// ------------ 调速相关 ------------
	
    // 读取调速参数
    private String loadSpeedParam() {
        // Returns "" when there is no context or nothing stored, which powerOn treats as "no speed
        // parameters".
        if (context == null) {  //未传入上下文，不使用调速功能
            return "";
        }
        
        // 获得SharedPreferences对象
        SharedPreferences mySharePreferences = context.getSharedPreferences("cn.com.melrevik.cube", Context.MODE_PRIVATE);
        
        // 使用getString方法获得value，注意第2个参数是value的默认值
        String speedParam = mySharePreferences.getString("speedParam", "");
        
        return speedParam;
    }
    
    // 保存调速参数
    private void saveSpeedParam(String str) {
        if (context == null) {  //未传入上下文，不使用调速功能
            return;
        }
        
        // 获得SharedPreferences对象
        SharedPreferences mySharePreferences = context.getSharedPreferences("cn.com.melrevik.cube", Context.MODE_PRIVATE);
        
        // 获得SharedPreferences的Editor用于编辑 
        SharedPreferences.Editor editor = mySharePreferences.edit();
        // Stored under key speedParam in the preferences file cn.com.melrevik.cube, the same pair
        // loadSpeedParam reads; commit writes synchronously.
        editor.putString("speedParam", str);
        
        // 提交修改结果
        editor.commit();
	}
}
