/*
 * PushSdk runs these callbacks on the main thread in the order listeners were added. Returning
 * true from a message callback stops later listeners from seeing that event, while onRegistered
 * always reaches every listener.
 */
package com.lanvitor.push;

import com.lanvitor.push.entity.NotificationMessage;
import com.lanvitor.push.entity.Registration;

public interface OnMessageListener {

    /**
     * 当收到注册事件后回调
     */
    void onRegistered(Registration registration);

    /**
     * 通知消息到达时回调
     * @return 事件是否被拦截
     */
    boolean onNotificationMessageReceived(NotificationMessage message);

    /**
     * 透传消息到达时回调
     * @return 事件是否被拦截
     */
    boolean onPassthroughMessageReceived(NotificationMessage message);

    /**
     * 从通知消息进入APP时回调
     * @return 事件是否被拦截
     */
    boolean onNotificationMessageOpened(NotificationMessage message);
}
