package com.fenvetix.cashier.ui.custom;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Posts the cashier's notices; a notice with a target screen opens it when tapped.
 */
public class NotificationCreator {
    public static final String CHANNEL_ID = "fenvetix_cashier";
    /**
     * Created on first use; getInstance is synchronized, so only one instance is made.
     */
    private static NotificationCreator instance;
    private int nextId = 1;

    public static synchronized NotificationCreator getInstance() {
        if (instance == null) {
            instance = new NotificationCreator();
        }
        return instance;
    }

    public void createNotification(Context context, String ticker, int icon, String title, String content) {
        post(context, null, ticker, icon, title, content, 0);
    }

    public void createNotification(Context context, Class<?> target, String ticker, int icon, String title,
                                   String content, int flags) {
        post(context, target, ticker, icon, title, content, flags);
    }

    /**
     * Synchronized so that two threads posting at once never use the same nextId.
     */
    private synchronized void post(Context context, Class<?> target, String ticker, int icon, String title,
                                   String content, int flags) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists keeps its settings, so doing it on every post
            // does no harm. Channels exist only from API 26.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "收银台", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        // A notice must have a small icon, so 0 falls back to a system icon.
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_more)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true);
        if (target != null) {
            Intent intent = new Intent(context, target);
            // The context may not be an activity, so NEW_TASK is always added; the caller's flags
            // come on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | flags);
            // The request code differs per notice, so FLAG_UPDATE_CURRENT never overwrites another
            // notice's intent.
            builder.setContentIntent(PendingIntent.getActivity(context, nextId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // Each notice takes a new id, so none replaces an earlier one; the counter starts again at
        // 1 in each process.
        manager.notify(nextId++, builder.build());
    }
}
