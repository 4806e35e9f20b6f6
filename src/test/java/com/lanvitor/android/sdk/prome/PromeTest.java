/*
 * Checks Prome's upgrade flow against an UpgradeServer on the machine. setUp points Prome's static
 * config at that server as app "auction", version 3.8.5, with automatic checks off. The main test
 * publishes version 3.9.0, sends an upgrade push, opens the prompt, downloads over Wi-Fi and
 * follows progress, notification and file through to the install intent, then checks again as
 * 3.9.0. Background work is awaited through waitFor, which idles the main looper and polls started
 * activities. A second test checks that the no-space prompt opens storage settings.
 */
package com.lanvitor.android.sdk.prome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvitor.android.sdk.prome.prompt.DefaultPromptActivity;

import java.io.File;
import java.util.Random;
import java.util.function.Supplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PromeTest {
  private UpgradeServer server;
  private Application app;

  @Before public void setUp() throws Exception {
    server = new UpgradeServer();
    app = RuntimeEnvironment.getApplication();
    // Prome.config is static and is set again before each test. With automatic checks off, only a
    // push or checkUpgrade starts a check, and the flow stays under the test's control.
    Prome.config.setServerType(Prome.Config.SERVER_CUSTOMER).setServerHost(server.url()).setAppCode("auction")
        .setSubType("android").setAppVersion("3.8.5").setAutoCheckUpgrade(false).setMinProgressTime(0).setMinProgressStep(1024);
  }

  @After public void tearDown() {
    server.stop();
  }

  @Test public void anUpgradePushChecksPromptsDownloadsWithProgressAndInstalls() throws Exception {
    // 300 KB of bytes from a fixed seed, so the APK is the same on every run and its size can be
    // compared after download.
    byte[] apk = new byte[300 * 1024];
    new Random(7).nextBytes(apk);
    publish("3.9.0", "ADVICE", "修复了一些问题", apk);
    Prome.init(app);
    Robolectric.buildActivity(Activity.class).setup(); // the screen in front, where prompts may show

    // A message with any other msgType must not start an activity once queued work has run.
    push("{\"msgType\":\"1\"}"); // another kind of message: no check
    shadowOf(Looper.getMainLooper()).idle();
    // Drains the queue, so the prompts read later all come from the upgrade push.
    assertNull(shadowOf(app).getNextStartedActivity());
    push("{\"msgType\":\"99\"}"); // the upgrade push starts the check
    // The check goes through the network off the main thread, so the prompt is awaited rather than
    // expected at once.
    Intent prompt = waitFor(() -> startedWithType(DefaultPromptActivity.TYPE_UPGRADE));
    DefaultPromptActivity screen = Robolectric.buildActivity(DefaultPromptActivity.class, prompt).setup().get();
    // The title holds the published version name.
    assertEquals("发现新版本(3.9.0)", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
    assertEquals("修复了一些问题", ((TextView) screen.findViewById(R.id.tv_content)).getText().toString());

    // The active network is made Wi-Fi before the click, so the download starts under that network
    // state.
    onWifi();
    screen.findViewById(R.id.prome_upgrade_now).performClick();
    // Waits for a VIEW intent; other started activities are taken from the queue and dropped.
    Intent install = waitFor(() -> {
      Intent next = shadowOf(app).getNextStartedActivity();
      return next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
    });
    assertEquals("application/vnd.android.package-archive", install.getType());
    // The progress bar has moved past zero during the download.
    assertTrue(((ProgressBar) screen.findViewById(R.id.prome_download_progress)).getProgress() > 0);
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // Reads the notification posted with id 0, which holds the finished state.
    Notification done = shadowOf(nm).getNotification(0);
    assertEquals("下载完成", done.extras.getString(Notification.EXTRA_TITLE));
    // The download folder is "prome" under the external cache, or under the internal cache when
    // there is none.
    File apkFile = new File(app.getExternalCacheDir() != null ? app.getExternalCacheDir() : app.getCacheDir(), "prome");
    // The file named by the install URI's last segment has the exact size of the published bytes.
    assertTrue(new File(apkFile, install.getData().getLastPathSegment()).length() == apk.length);

    // Reporting the published version means the next check finds nothing newer.
    Prome.config.setAppVersion("3.9.0"); // already the latest: the check says so
    Prome.checkUpgrade();
    Intent noUpgrade = waitFor(() -> startedWithType(DefaultPromptActivity.TYPE_NO_UPGRADE));
    Robolectric.buildActivity(DefaultPromptActivity.class, noUpgrade).setup();
    // The no-upgrade prompt shows a toast instead of an upgrade screen.
    assertEquals("已经是最新版", ShadowToast.getTextOfLatestToast());
  }

  @Test public void theNoSpacePromptOpensStorageSettings() throws Exception {
    // Robolectric has no settings app, so one activity is registered to answer the settings
    // intents.
    ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings"); // as on a phone
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
    IntentFilter details = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    details.addDataScheme("package");
    IntentFilter storage = new IntentFilter(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
    for (IntentFilter filter : new IntentFilter[] {details, storage}) {
      // An implicit startActivity only resolves to filters with CATEGORY_DEFAULT, so both filters
      // need it.
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, filter);
    }
    Intent noSpace = new Intent(app, DefaultPromptActivity.class).putExtra(DefaultPromptActivity.EXT_TYPE, DefaultPromptActivity.TYPE_NO_SPACE);
    DefaultPromptActivity screen = Robolectric.buildActivity(DefaultPromptActivity.class, noSpace).setup().get();
    screen.findViewById(R.id.prome_no_space_manager_btn).performClick();
    Intent opened = shadowOf(screen).getNextStartedActivity();
    // Null-safe, so starting no activity fails as a mismatch instead of throwing.
    assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, opened == null ? null : opened.getAction());
  }

  private void publish(String version, String strategy, String changeLog, byte[] apk) throws Exception {
    // Publishes synchronously, so the release exists before Prome.init runs. versionCode is given
    // the same string as versionName, and the change log is URL-encoded because it is not ASCII.
    new OkHttpClient().newCall(new Request.Builder()
        .url(server.url() + "/app/piebridge/publish?appCode=auction&subType=android&versionName=" + version
            + "&versionCode=" + version + "&strategy=" + strategy + "&changeLog=" + java.net.URLEncoder.encode(changeLog, "UTF-8"))
        .post(RequestBody.create(MediaType.parse("application/octet-stream"), apk)).build()).execute().close();
  }

  /** A JPush custom message, as JPush broadcasts it to the app. */
  private void push(String extra) {
    // setPackage and the package-name category limit the broadcast to this app's receivers.
    // MESSAGE names version 3.9.0; EXTRA carries msgType, which picks whether a check starts.
    app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(app.getPackageName())
        .setPackage(app.getPackageName()).putExtra("cn.jpush.android.MESSAGE", "{\"versionCode\":\"3.9.0\"}")
        .putExtra("cn.jpush.android.EXTRA", extra));
  }

  private void onWifi() {
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A connected Wi-Fi network info set as the active network.
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
  }

  private Intent startedWithType(int type) {
    Intent next;
    // Takes started intents off the queue until one has the wanted prompt type; the ones skipped
    // are lost. A missing type reads as 0.
    while ((next = shadowOf(app).getNextStartedActivity()) != null) {
      if (next.getIntExtra(DefaultPromptActivity.EXT_TYPE, 0) == type) return next;
    }
    return null;
  }

  private static <T> T waitFor(Supplier<T> condition) throws InterruptedException {
    // Up to 200 rounds of 50 ms, about ten seconds. Each round runs the main looper's queued work
    // before testing the condition.
    for (int i = 0; i < 200; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      T value = condition.get();
      if (value != null) return value;
      Thread.sleep(50);
    }
    // Thrown when no round gave a non-null value.
    throw new AssertionError("timed out");
  }
}
