package com.fenvetix.cashier.alarm;

/**
 * Callbacks arrive on the Handler thread of the SwiperStateChecker that owns this listener.
 */
public interface SwiperStateListener {

    /**
     * 刷卡器已经連接
     */
    void onSuccess();
    /**
     * 刷卡器连接验证失败
     * @param failureCause 失败原因说明
     * @param message 附加信息
     */
    void onFailure(SwiperStateChecker.FailureCause failureCause,Object result, String message, Exception exception);
    /**
     * 正在启动验证
     */
    void onPrepare();

    /**
     * 正在验证刷卡器状态
     */
    void onCheckStarted();

}
