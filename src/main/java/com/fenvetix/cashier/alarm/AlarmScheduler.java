package com.fenvetix.cashier.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Sets the AlarmManager alarms that wake AlarmReceiver: a notice category on its weekday at its
 * time ("com.fenvetix.cashier.notify", or ".notify.repeat" for one that comes back every week),
 * and the repayment reminders at a time of day ("com.fenvetix.cashier.huandai.repeat").
 * A notice keeps its weekday in ScheduledNotice.hour, its hour in .minute and its minute in
 * .repeatInterval (NotifyServiceManager saves them so), and the callers pass them in that order.
 */
public class AlarmScheduler {
    public static final String ACTION_NOTIFY = "com.fenvetix.cashier.notify";
    public static final String ACTION_NOTIFY_REPEAT = "com.fenvetix.cashier.notify.repeat";
    public static final String ACTION_HUANDAI_REPEAT = "com.fenvetix.cashier.huandai.repeat";
    /**
     * Reminders use request code 10000 + id; dismissAlarm must rebuild this exact code and action
     * to cancel.
     */
    private static final int REMINDER_OFFSET = 10000;
    private static AlarmScheduler instance;

    public static synchronized AlarmScheduler getInstance() {
        if (instance == null) {
            instance = new AlarmScheduler();
        }
        return instance;
    }

    /**
     * The next time at the given hour, minute and second: on the weekday (0 Sunday to 6 Saturday),
     * or any day when weekday is negative.
     */
    static long nextTime(int weekday, int hour, int minute, int second) {
        Calendar now = Calendar.getInstance();
        // The clone keeps today's date and time zone; only the time fields are then replaced.
        Calendar at = (Calendar) now.clone();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, second);
        // Milliseconds are zeroed so a time equal to now counts as passed and moves to the next
        // day.
        at.set(Calendar.MILLISECOND, 0);
        // Calendar.SUNDAY is 1, so weekday 3 matches DAY_OF_WEEK 4 (Wednesday). If it is Monday
        // 10:00 and weekday 3 at 9:00 is asked for, today's 9:00 has passed and the loop stops at
        // Wednesday 9:00. The weekday >= 0 test keeps a negative weekday out of the % 7. The loop
        // adds at most seven days.
        while (!at.after(now) || (weekday >= 0 && at.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY + weekday % 7)) {
            at.add(Calendar.DAY_OF_YEAR, 1);
        }
        return at.getTimeInMillis();
    }

    private static PendingIntent noticeIntent(Context context, int categoryId, String action) {
        Intent intent = new Intent(action);
        intent.setClass(context, AlarmReceiver.class);
        intent.putExtra("categoryID", categoryId);
        // The category id is the request code, so each category has one pending alarm per action,
        // and FLAG_UPDATE_CURRENT replaces its extras.
        return PendingIntent.getBroadcast(context, categoryId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static AlarmManager manager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public void setAlarm(Context context, int categoryId, int hour, int minute, int weekday,
                         boolean repeat, String title) {
        // A one-shot alarm even for a weekly notice; only the action marks it as repeating. From
        // API 19 on, set() may fire late because the platform batches alarms.
        manager(context).set(AlarmManager.RTC_WAKEUP, nextTime(weekday, hour, minute, 0),
                noticeIntent(context, categoryId, repeat ? ACTION_NOTIFY_REPEAT : ACTION_NOTIFY));
    }

    public void scheduleAlarm(Context context, int categoryId, int hour, int minute, int weekday,
                              boolean repeat, String title) {
        setAlarm(context, categoryId, hour, minute, weekday, repeat, title);
    }

    public void cancelAlarm(Context context, int categoryId) {
        // The two actions make distinct PendingIntents, so both are cancelled; extras play no part
        // in the match.
        manager(context).cancel(noticeIntent(context, categoryId, ACTION_NOTIFY));
        manager(context).cancel(noticeIntent(context, categoryId, ACTION_NOTIFY_REPEAT));
    }

    /** A repayment reminder with its text, again the next day at the same time. */
    public void scheduleAlarm(Context context, int id, int hour, int minute, int second, String text) {
        Intent intent = new Intent(ACTION_HUANDAI_REPEAT);
        intent.setClass(context, AlarmReceiver.class);
        // The extra holds all this method needs to set the alarm again: id, hour, minute, second
        // and text, all as strings.
        intent.putExtra("content", new String[]{String.valueOf(id), String.valueOf(hour), String.valueOf(minute),
                String.valueOf(second), text});
        // Any day: today if the time is still ahead, otherwise tomorrow.
        manager(context).set(AlarmManager.RTC_WAKEUP, nextTime(-1, hour, minute, second),
                PendingIntent.getBroadcast(context, REMINDER_OFFSET + id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    public void dismissAlarm(Context context, int id) {
        // Cancelling matches action, class and request code only, so the content extra can be left
        // out.
        Intent intent = new Intent(ACTION_HUANDAI_REPEAT);
        intent.setClass(context, AlarmReceiver.class);
        manager(context).cancel(PendingIntent.getBroadcast(context, REMINDER_OFFSET + id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }
}
