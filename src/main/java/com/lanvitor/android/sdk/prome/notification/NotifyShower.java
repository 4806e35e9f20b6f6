/*
 * Shows a download notification and keeps it current, posting every update under the id given to
 * the constructor. A single builder is reused, so each call changes the previous state and posts
 * it again. The constructor runs first; updateNotification reports progress, then onComplete,
 * onPause or onFail sets the final state, or onCancel removes the notification. Titles and texts
 * come from Prome.config.
 */
package com.lanvitor.android.sdk.prome.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.lanvitor.android.sdk.prome.Prome;
import com.lanvitor.android.sdk.prome.prompt.DefaultPromptActivity;

import java.io.File;
import java.util.Locale;

public class NotifyShower {
    private NotificationManager nm;
    private NotificationCompat.Builder nb;
    private int id;

    public NotifyShower(int id, Context context, NotificationManager nManager) {
        this.id = id;
        this.nm = nManager;

        // From Android 8.0 a notification needs an existing channel, so channel "123" is created
        // before the builder is tied to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android 8.0
            NotificationChannel channel = new NotificationChannel("123", "download_apk", NotificationManager.IMPORTANCE_HIGH);
            nm.createNotificationChannel(channel);
            nb = new NotificationCompat.Builder(context, "123");
        } else {
            nb = new NotificationCompat.Builder(context);
        }
        // Only the first post alerts, so repeated progress updates stay silent.
        nb.setContentTitle(Prome.config.getNotifyDownloading()).
                setSmallIcon(android.R.drawable.stat_sys_download).
                setOnlyAlertOnce(true);
    }

    public void updateNotification(long current, long total) {
        // Both byte counts are cast to int for the bar and shown in kB. For example, current
        // 524288 and total 2097152 give "512kB/2048kB" with the bar at one quarter.
        nb.setProgress((int) total, (int) current, false).
                setContentTitle(Prome.config.getNotifyDownloading()).
                setContentText(String.format(Locale.CHINESE, "%dkB/%dkB", current / 1024, total / 1024)).
                setOngoing(true);
        nm.notify(id, nb.build());
    }

    public void onComplete(String path) {
        // Progress 0/0 removes the bar; auto-cancel dismisses the notification when it is tapped.
        nb.setContentTitle(Prome.config.getNotifyComplete()).
                setContentText(Prome.config.getNotifyInstall()).
                setSmallIcon(android.R.drawable.stat_sys_download_done).
                setProgress(0, 0, false).
                setAutoCancel(true).
                setOngoing(false);
        File f = new File(path);
        // A tap action is attached only if the downloaded file exists. It opens
        // DefaultPromptActivity with ext_type 12, and FLAG_CANCEL_CURRENT replaces any earlier
        // pending intent with request code 0.
        if (f.exists()) {
            Intent intent = new Intent(Prome.getContext(), DefaultPromptActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("ext_type", 12);
            PendingIntent contentIntent = PendingIntent.getActivity(Prome.getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            nb.setContentIntent(contentIntent);
        }
        nm.notify(id, nb.build());
    }

    public void onPause() {
        // The progress bar and kB text from the last update stay visible; only the title, icon and
        // ongoing flag change, so the user can swipe it away.
        nb.setContentTitle(Prome.config.getNotifyPause()).
                setSmallIcon(android.R.drawable.stat_sys_download_done).
                setOngoing(false);
        nm.notify(id, nb.build());
    }

    public void onFail() {
        nb.setContentTitle(Prome.config.getNotifyFail()).
                setSmallIcon(android.R.drawable.stat_notify_error).
                setProgress(0, 0, false).
                setOngoing(false);
        nm.notify(id, nb.build());
    }

    public void onCancel() {
        nm.cancel(id);
    }
}
