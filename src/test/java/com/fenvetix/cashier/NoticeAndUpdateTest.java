/*
 * Robolectric tests for two parts of the cashier. In the first, a saved notice item sets an alarm,
 * and firing that alarm through the receiver posts the notification and sets the next week's
 * alarm. In the second, notice items are stored and then seeding the defaults is run again. In the
 * third, the settings menu first finds no update; then, once the server offers a version, it opens
 * the update screen, starts the download service, and writes the package to update.apk. Each test
 * starts from a new CashierWorld, which resets the shared singletons first.
 */
package com.fenvetix.cashier;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenvetix.cashier.alarm.AlarmReceiver;
import com.fenvetix.cashier.alarm.NotifyServiceManager;
import com.fenvetix.cashier.common.service.DownloadService;
import com.fenvetix.cashier.config.AppConfig;
import com.fenvetix.cashier.ui.phone.common.UpdateActivity;
import com.fenvetix.cashier.ui.phone.entrance.MainEntranceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alarm receiver posts its scheduled notices and sets the next one; the update screen checks for a new version. */
@RunWith(RobolectricTestRunner.class)
public class NoticeAndUpdateTest {

    @Test
    public void aWeeklyNoticeIsPostedAndScheduledForTheNextWeek() throws Exception {
        // Only the constructor's side effects are needed: the singletons, the device storage and
        // the server all reset.
        new CashierWorld();
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.context = app;
        NotifyServiceManager notices = NotifyServiceManager.getInstance();
        notices.initDefaultItems();
        // the credit-card repayment notice, every Wednesday at 09:30
        notices.saveNotifyItem(app, 1, NotifyServiceManager.FLAG_DEFAULT, "信用卡还款", true,
                3, 9, 30, true, "本月信用卡账单今天到期", false, 0, "");

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The item just saved is what sets this alarm, and its intent carries the repeat action
        // and category 1.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertWednesdayAtHalfPastNine(alarm.triggerAtTime);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.fenvetix.cashier.notify.repeat", fired.getAction());
        assertEquals(1, fired.getIntExtra("categoryID", 0));

        // the alarm goes off: the notice is posted, and the next week's alarm set
        long before = alarm.triggerAtTime;
        // Calling the receiver directly stands for the alarm going off at its time.
        new AlarmReceiver().onReceive(app, fired);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("信用卡还款", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals("本月信用卡账单今天到期", shadowOf(posted.get(0)).getContentText().toString());
        // Still one alarm: the next week's alarm takes the place of the fired one rather than
        // adding to it.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        assertWednesdayAtHalfPastNine(next.triggerAtTime);
        assertEquals("com.fenvetix.cashier.notify.repeat", shadowOf(next.operation).getSavedIntent().getAction());
        assertTrue(next.triggerAtTime >= before);
    }

    @Test
    public void aNoticeWithoutContentKeepsTheStoredNotices() {
        new CashierWorld();
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.context = app;
        NotifyServiceManager notices = NotifyServiceManager.getInstance();
        notices.initDefaultItems();
        // Added with null content, to check that an item without content survives later saves.
        notices.addNotifyItem(app, 0, "房租", true, 5, 8, 0, true, null, false, 1);

        // the next save, such as seeding the defaults again, keeps all four
        notices.initDefaultItems();
        // Seeding the defaults again keeps the added item: the store holds four items, and item 4
        // is the one added.
        assertEquals(4, notices.loadItems().size());
        assertEquals("房租", notices.getItem(4).title);
    }

    @Test
    public void theMenuFindsNoUpdateThenDownloadsTheNewVersion() throws Exception {
        final CashierWorld world = new CashierWorld();
        world.merchantWithReader("u1");
        world.startPayment(world.server.issue("u1", "13900139000", "MERCHANT_REGISTER", ""));
        // The class-filtered lookup skips any other screens started on the way to the main menu.
        final Activity menu = CashierWorld.open(CashierWorld.nextScreen(world.host, MainEntranceActivity.class));
        CashierWorld.click(menu, "set_manage");

        // no new version yet
        CashierWorld.click(menu, "id_update");
        // The check runs off the main thread, so the test runs the looper until the toast saying
        // the version is current shows.
        CashierWorld.waitFor("the answer that the version is the latest", new Callable<Boolean>() {
            public Boolean call() {
                return "已经是最新版本".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // the server offers version 2.0: the update screen offers it and downloads it
        world.server.updateVersion = "2.0";
        world.server.updatePackage = "PK-cashier-2.0".getBytes("UTF-8");
        CashierWorld.click(menu, "id_update");
        Intent offer = CashierWorld.nextScreen(menu, UpdateActivity.class);
        assertEquals("新版本 2.0", offer.getStringExtra("descTitle"));
        final Activity update = CashierWorld.open(offer);
        assertEquals("修复问题，提升体验", CashierWorld.dialogMessage());
        // The positive button starts the download service rather than an activity.
        CashierWorld.pressDialog("dialog_positive");

        Intent download = shadowOf(update).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertTrue(download.getStringExtra("downloadUrl"), download.getStringExtra("downloadUrl")
                .startsWith(AppConfig.baseUrl + "download/"));
        // Robolectric only records started services, so the test builds the service and delivers
        // its start command itself.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        CashierWorld.waitFor("the download done", new Callable<Boolean>() {
            public Boolean call() {
                return update.isFinishing();
            }
        });
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "update.apk");
        // The saved update.apk holds exactly the bytes the server offered.
        assertArrayEquals(world.server.updatePackage, Files.readAllBytes(apk.toPath()));
    }

    /**
     * Checks the weekday, hour and minute in the default time zone, and that the time still lies
     * ahead, so a past Wednesday fails.
     */
    private static void assertWednesdayAtHalfPastNine(long time) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(time);
        assertEquals(Arrays.asList(Calendar.WEDNESDAY, 9, 30),
                Arrays.asList(at.get(Calendar.DAY_OF_WEEK), at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        assertTrue(time > System.currentTimeMillis());
    }
}
