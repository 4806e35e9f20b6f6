package com.fenvetix.cashier.device.driver;

import com.fenvetix.android.swiper.SwiperBusType;
import com.fenvetix.android.swiper.SwiperDecodeResult;

/**
 * 刷卡器状态监听器
 * <br><br>
 * 说明:定义刷卡器状态监听器
 */
public interface SwiperStateListener {
    /**
     * 设备插入
     */
    void onDevicePlugged();
    /**
     * 设备拔出
     */
    void onDeviceUnplugged();
    /**
     * 未检测到设备
     */
    void onNoDeviceDetected();
    /**
     * 等待刷卡
     */
    void onWaitingForCardSwipe();
    /**
     * 检测到刷卡
     */
    void onCardSwipeDetected();
    /**
     * 解密开始
     */
    void onDecodingStart();
    /**
     * 成功解密
     * 
     * @param formatID
     *            保留字段
     * @param ksn
     *            密钥编号
     * @param pinBlockString
     *            加密磁道数据
     * @param maskedCardLength
     *            长度
     * @param encTrackLength
     *            长度
     * @param encScrambledTracksLength
     *            长度
     * @param trackRandomNumber
     *            随机数
     * @param maskedCardPan
     *            掩码卡号
     * @param expiryDate
     *            有效期
     * @param cardHolderName
     *            姓名
     */
    void onDecodeCompleted(String formatID,
                           String ksn, 
                           String pinBlockString, 
                           int maskedCardLength, 
                           int encTrackLength,
                           int encScrambledTracksLength, 
                           String trackRandomNumber, 
                           String maskedCardPan,
                           String expiryDate, 
                           String cardHolderName);
    /**
     * 解密失败
     * 
     * @param decodeResult
     *            解密结果
     */
    void onDecodeError(SwiperDecodeResult decodeResult);
    /**
     * 错误
     * 
     * @param errorState
     *            错误码
     * @param message
     *            错误信息
     */
    void onError(int errorState, String message);
    /**
     * 操作取消
     */
    void onInterrupted();
    /**
     * 操作超时
     */
    void onTimeout();
    /**
     * 重置屏幕
     */
    void onResetScreen();
    /** 
     * 插入指定接口刷卡器
     * 
     * @param busType
     *            接口类型
     */
    void onPhysicalDeviceInserted(SwiperBusType busType);
    /** 
     * 拔出指定接口刷卡器
     * 
     * @param busType
     *            接口类型
     */
    void onPhysicalDeviceRemoved(SwiperBusType busType);

}
