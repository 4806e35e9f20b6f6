package com.lanvitor.android.sdk.shareaction.log;

/**
 * 日志发送（由接入方实现，例如上报到 Bugtags）
 */
public interface ISendLog {

    /**
     * The content is free text reported together with the exception.
     */
    void sendBugtags(Exception e, String content);
}
