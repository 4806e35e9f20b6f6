package com.lanvitor.android.sdk.heatmap.lib.show;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * In demo mode, a notification for the screen shown: a tap opens the heat map query for it.
 */
public class NotificationUtil {

    private static final String CHANNEL = "heatmap";
    private static final int ID = 0x4d45;

    public static void showNotification(Context context, String pageTag) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Intent intent = new Intent(context, DataPrepareActivity.class);
        intent.putExtra(DataPrepareService.EXTRA_HOT_MAP_PAGE, pageTag);
        // Started from outside any activity task, which needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With request code 0 and FLAG_UPDATE_CURRENT, there is one PendingIntent, and its page
        // extra is replaced by the latest one. Android 12 and later require mutability to be
        // stated.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating an existing channel again changes nothing. Low importance means no sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "热力图", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.ic_menu_view)
                .setContentTitle("热力图")
                .setContentText(pageTag)
                .setContentIntent(pending)
                .setAutoCancel(true);
        // A fixed ID, so each call replaces the previous notification and only the latest page is
        // offered.
        manager.notify(ID, builder.build());
    }
}
