package cn.com.melrevik.cube.control;

import android.content.Context;

import cn.com.melrevik.DriverException;
import cn.com.melrevik.cube.state.DeviceState;

/**
 * Device lifecycle: powerOn must succeed before any send call; powerOff ends the session.
 */
public interface DeviceControl {

    /**
     * 启动设备
     * @param kGetSamplerate 录制采样率 范围4K-48K
     * @param kSetSamplerate  播放采样率 范围4K-48K
     * @param channelConfig 通道配置
     * @param timeout 同步超时时间，默认300ms
     * @param streamType 播放音频流类型，默认3
     * @param context 上下文 用于存放调速数据，不能为null
     * @param deviceType 驱动初始化参数
     * @param speedParamStr 调速数据字符串  ""：读取本地保存的调速数据
     * @return  0:启动成功 -1:启动失败
     * @throws DriverException
     */
    int powerOn(int kGetSamplerate, int kSetSamplerate, int channelConfig, int timeout, int streamType, Context context, int deviceType, String speedParamStr) throws DriverException;

    /**
     * 关闭设备
     * @param deviceStop true为先向设备发送停机指令
     * @return 0
     * @throws DriverException
     */
    int powerOff(boolean deviceStop) throws DriverException;

    /**
     * 发送指令，附带长度参数
     * @param cache 数据
     * @param cacheLen 长度
     * @throws DriverException
     */
    public byte[] sendCommand(byte[] cache,int cacheLen)throws DriverException;
    /**
     * 发送指令，并接收指定长度的返回数据
     * @param data  数据
     * @param sendLenAfterDest  发送数据长度
     * @param recvLen 需要接收的返回数据长度
     * @throws DriverException
     */
    byte[] sendThenRecv(byte[] data, int sendLenAfterDest, int recvLen) throws DriverException;
    
    /**
     * 放弃当前通讯
     * @return 执行成功返回true
     * @throws DriverException
     */
    boolean giveUp() throws DriverException;

    /**
     * Returns the driver's code for the most recent synchronization failure.
     */
    int getLastError() throws DriverException;
    /**
     * 获取设备状态信息
     */
    DeviceState getState();

}
