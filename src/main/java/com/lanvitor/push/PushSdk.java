/*
 * Wraps JPushInterface and adds a listener bus. The receivers call the package-private post
 * methods, each of which queues a Runnable on the main looper, and that Runnable walks
 * messageListenerList. Listeners are kept in the order added, with no removal and no duplicate
 * check, so a listener added twice is called twice.
 */
package com.lanvitor.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;

import cn.jpush.android.api.JPushInterface;

import com.lanvitor.push.entity.NotificationMessage;
import com.lanvitor.push.entity.Registration;

import java.util.ArrayList;
import java.util.List;

@MainThread
public final class PushSdk {
    private static final List<OnMessageListener> messageListenerList = new ArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Exceptions from JPush are printed and swallowed rather than rethrown to the caller.
     */
    public static void init(Context context, boolean debugMode) {
        try {
            JPushInterface.setDebugMode(true);
            JPushInterface.init(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes only when JPush reports push as stopped, so repeated calls do nothing. Exceptions
     * are printed, not rethrown.
     */
    public static void startPush(Context context) {
        try {
            if (JPushInterface.isPushStopped(context)) {
                JPushInterface.resumePush(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopPush(Context context, boolean clearAll) {
        try {
            if (!JPushInterface.isPushStopped(context)) {
                // Notifications are cleared only while push is running; once push is stopped,
                // clearAll has no effect.
                if (clearAll) JPushInterface.clearAllNotifications(context);
                JPushInterface.stopPush(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getRegistrationID(Context context) {
        return JPushInterface.getRegistrationID(context);
    }

    public static void addListener(OnMessageListener listener) {
        messageListenerList.add(listener);
    }

    /**
     * The list is read when the Runnable runs, not when it is posted, so a listener added in
     * between still gets the event. Dispatch stops at the first listener that returns true. A
     * listener that throws is skipped and the loop goes on.
     */
    static void postReceived(final NotificationMessage notificationMessage, final boolean isPassthrough) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnMessageListener listener : messageListenerList) {
                    try {
                        if (isPassthrough
                                ? listener.onPassthroughMessageReceived(notificationMessage)
                                : listener.onNotificationMessageReceived(notificationMessage)) {
                            break;
                        }
                    } catch (Exception e) {
                        // Skip the failing listener
                    }
                }
            }
        });
    }

    static void postOpened(final NotificationMessage notificationMessage) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnMessageListener listener : messageListenerList) {
                    try {
                        if (listener.onNotificationMessageOpened(notificationMessage)) {
                            break;
                        }
                    } catch (Exception e) {
                        // Skip the failing listener
                    }
                }
            }
        });
    }

    /**
     * Unlike the other posts, this one ignores listener results, so every listener gets the
     * registration.
     */
    static void postRegistered(final Registration registration) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnMessageListener listener : messageListenerList) {
                    try {
                        listener.onRegistered(registration);
                    } catch (Exception e) {
                        // Skip the failing listener
                    }
                }
            }
        });
    }

    /**
     * Throws even when reached through reflection, which keeps the class static-only.
     */
    private PushSdk() {
        throw new UnsupportedOperationException();
    }
}
