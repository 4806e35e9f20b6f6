package com.fenvetix.cashier.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Sets the AlarmManager alarms that wake AlarmReceiver: a notice category at its hour and minute
 * ("com.fenvetix.cashier.notify", or ".notify.repeat" for repeating notices, again after
 * repeatInterval days), and the repayment reminders at a time of day
 * ("com.fenvetix.cashier.huandai.repeat").
 */
public class AlarmScheduler {
    public static final String ACTION_NOTIFY = "com.fenvetix.cashier.notify";
    public static final String ACTION_NOTIFY_REPEAT = "com.fenvetix.cashier.notify.repeat";
    public static final String ACTION_HUANDAI_REPEAT = "com.fenvetix.cashier.huandai.repeat";
    private static final int REMINDER_OFFSET = 10000;
    private static AlarmScheduler instance;

    public static synchronized AlarmScheduler getInstance() {
        if (instance == null) {
            instance = new AlarmScheduler();
        }
        return instance;
    }

    /** The next time of day at the given hour, minute and second, today or tomorrow. */
    static long nextTime(int hour, int minute, int second, int daysLater) {
        Calendar now = Calendar.getInstance();
        Calendar at = (Calendar) now.clone();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, second);
        at.set(Calendar.MILLISECOND, 0);
        at.add(Calendar.DAY_OF_YEAR, daysLater);
        if (!at.after(now)) {
            at.add(Calendar.DAY_OF_YEAR, Math.max(1, daysLater));
        }
        return at.getTimeInMillis();
    }

    private static PendingIntent noticeIntent(Context context, int categoryId, String action) {
        Intent intent = new Intent(action);
        intent.setClass(context, AlarmReceiver.class);
        intent.putExtra("categoryID", categoryId);
        return PendingIntent.getBroadcast(context, categoryId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static AlarmManager manager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public void setAlarm(Context context, int categoryId, int minute, int repeatInterval, int hour,
                         boolean repeat, String title) {
        long at = nextTime(hour, minute, 0, repeat ? repeatInterval : 0);
        manager(context).set(AlarmManager.RTC_WAKEUP, at,
                noticeIntent(context, categoryId, repeat ? ACTION_NOTIFY_REPEAT : ACTION_NOTIFY));
    }

    public void scheduleAlarm(Context context, int categoryId, int minute, int repeatInterval, int hour,
                              boolean repeat, String title) {
        setAlarm(context, categoryId, minute, repeatInterval, hour, repeat, title);
    }

    public void cancelAlarm(Context context, int categoryId) {
        manager(context).cancel(noticeIntent(context, categoryId, ACTION_NOTIFY));
        manager(context).cancel(noticeIntent(context, categoryId, ACTION_NOTIFY_REPEAT));
    }

    /** A repayment reminder with its text, again the next day at the same time. */
    public void scheduleAlarm(Context context, int id, int hour, int minute, int second, String text) {
        Intent intent = new Intent(ACTION_HUANDAI_REPEAT);
        intent.setClass(context, AlarmReceiver.class);
        intent.putExtra("content", new String[]{String.valueOf(id), String.valueOf(hour), String.valueOf(minute),
                String.valueOf(second), text});
        manager(context).set(AlarmManager.RTC_WAKEUP, nextTime(hour, minute, second, 0),
                PendingIntent.getBroadcast(context, REMINDER_OFFSET + id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    public void dismissAlarm(Context context, int id) {
        Intent intent = new Intent(ACTION_HUANDAI_REPEAT);
        intent.setClass(context, AlarmReceiver.class);
        manager(context).cancel(PendingIntent.getBroadcast(context, REMINDER_OFFSET + id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }
}
