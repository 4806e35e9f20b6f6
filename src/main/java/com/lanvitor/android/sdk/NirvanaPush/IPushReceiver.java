package com.lanvitor.android.sdk.NirvanaPush;

import android.content.Context;

/**
 * Handler of what the plugins receive; MessageSender calls it on the main thread.
 */
public interface IPushReceiver {
    void onReceiveNotification(Context context, NotificationMessage message);

    void onNotificationClicked(Context context, NotificationMessage message);

    void onMessageReceived(Context context, NotificationMessage message);

    /**
     * Called once per plugin command. getPluginCode tells which plugin reported it.
     */
    void onCommandResult(Context context, PushCommand pushCommand);
}
