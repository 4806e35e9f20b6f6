package com.lanvitor.android.sdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.android.sdk.config.model.ModuleHost;
import com.lanvitor.android.sdk.config.view.LackHostActivity;
import com.lanvitor.android.sdk.config.view.OperationActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SCConfigTest {
  private static ConfigCenterServer server;
  private Application app;

  @Before public void setUp() throws Exception {
    // The server and the client changes are static. The interceptor and dispatcher are added only
    // once, so they do not stack across tests.
    if (server == null) {
      server = new ConfigCenterServer();
      // SCConfig names its config centre's host and has no setting for it: its client is sent here instead
      Field field = SCConfig.class.getDeclaredField("httpClient");
      field.setAccessible(true);
      HttpUrl local = HttpUrl.parse(server.url());
      ((OkHttpClient.Builder) field.get(null)).addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
          .url(chain.request().url().newBuilder().scheme("http").host(local.host()).port(local.port()).build()).build()))
          // on a device Retrofit answers on the main thread; on the JVM it answers on OkHttp's: calls run there
          .dispatcher(new Dispatcher(new MainThreadExecutor()));
    }
    // The config centre is filled per test before SCConfig.setup asks it.
    app = RuntimeEnvironment.getApplication();
  }

  @Test public void switchesHostsAndReportsTheMissingOnes() throws Exception {
    // The environment is published before setup, so it is listed when the picker asks the server.
    publish("auction", "t0k3n", "TEST", "测试环境", "{\"h5Host\":\"http://h5-test.example\",\"erpHost\":\"http://car-test.example\"}");
    setup("t0k3n");
    OperationActivity screen = Robolectric.buildActivity(OperationActivity.class).setup().get();
    RecyclerView list = screen.findViewById(R.id.rv_config);

    screen.findViewById(R.id.btn_show_config).performClick(); // the debug build's assets list
    assertEquals(List.of("erpHost : http://car-dev.example", "h5Host : http://h5.example",
        "msgCenterHost : http://msgcenter-dev.example"), rows(list, R.id.tv_config));

    screen.findViewById(R.id.btn_config).performClick();
    // The picker appears only after the server's answer runs on the main looper.
    AlertDialog picker = waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
    // The local entry comes first, and published environments follow it.
    assertEquals("localTestHosts", picker.getListView().getAdapter().getItem(0));
    assertEquals("测试环境", picker.getListView().getAdapter().getItem(1));
    shadowOf(picker).clickOnItem(1);
    // waitFor treats any non-null value as done, so false is mapped to null.
    waitFor(() -> list.getAdapter().getItemCount() == 3 ? true : null);
    assertEquals(List.of("H5Setting : test", "erpHost : http://car-test.example", "h5Host : http://h5-test.example"),
        rows(list, R.id.tv_config));
    assertEquals("http://h5-test.example", SCConfig.with().getHostMap().get("h5Host"));

    screen.findViewById(R.id.btn_scan_rn).performClick();
    Intent scan = shadowOf(app).getNextStartedActivity();
    ArrayList<ModuleHost> lackDebug = scan.getParcelableArrayListExtra(LackHostActivity.EXTRA_LACK_DEBUG);
    assertEquals(1, lackDebug.size());
    // msgCenterHost is in the debug list but not in the chosen environment, so it is reported
    // missing.
    assertEquals(List.of("msgCenterHost"), lackDebug.get(0).getHosts());
    assertTrue(scan.<ModuleHost>getParcelableArrayListExtra(LackHostActivity.EXTRA_LACK_RELEASE).isEmpty());
    LackHostActivity lack = Robolectric.buildActivity(LackHostActivity.class, scan).setup().get();
    RecyclerView debugList = (RecyclerView) lack.findViewById(R.id.rv_host);
    assertEquals(List.of("auction", "msgCenterHost"), rows(debugList, R.id.tv_host_header, R.id.tv_host_content));
  }

  @Test public void aWrongTokenGetsNoEnvironments() throws Exception {
    publish("auction2", "right", "TEST", "测试环境", "{\"h5Host\":\"http://h5-test.example\"}");
    // The token differs from the published one, so the fetch fails.
    SCConfig.setup(app, config("auction2", "wrong"));
    OperationActivity screen = Robolectric.buildActivity(OperationActivity.class).setup().get();
    screen.findViewById(R.id.btn_config).performClick();
    String toast = waitFor(ShadowToast::getTextOfLatestToast);
    assertTrue(toast, toast.startsWith("获取配置失败"));
    // A failed fetch shows a toast and no picker.
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  private void setup(String token) {
    SCConfig.setup(app, config("auction", token));
  }

  private static SCConfig.Config config(String appKey, String token) {
    return new SCConfig.ConfigAdapter() {
      @Override public SCConfig.BuildType getBuildType() { return SCConfig.BuildType.DEBUG; }
      @Override public SCConfig.AppType getAppType() { return new SCConfig.AppType(appKey, token); }
    };
  }

  private static void publish(String appKey, String token, String envType, String envName, String hosts) throws Exception {
    new OkHttpClient().newCall(new Request.Builder().url(HttpUrl.parse(server.url() + "/api/publish").newBuilder()
        .addQueryParameter("appKey", appKey).addQueryParameter("token", token).addQueryParameter("envType", envType)
        .addQueryParameter("envName", envName).build())
        .post(RequestBody.create(MediaType.parse("application/json"), hosts)).build()).execute().close();
  }

  private static List<String> rows(RecyclerView list, int... ids) {
    // The list is measured unspecified and laid out 4000 px tall, so every row gets a view. Only
    // laid-out children are read.
    list.measure(0, 0);
    list.layout(0, 0, 480, 4000);
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      for (int id : ids) {
        TextView text = list.getChildAt(i).findViewById(id);
        // A row without a given id is skipped, so a header-and-content list yields its texts in
        // interleaved order.
        if (text != null) rows.add(text.getText().toString());
      }
    }
    return rows;
  }

  /** Runs OkHttp's calls on the main looper, so that their answers reach SCConfig there. */
  private static class MainThreadExecutor extends AbstractExecutorService {
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Calls are posted to the main looper and run when it is idled. None run on another thread.
     */
    @Override public void execute(Runnable command) { main.post(command); }
    /**
     * The main looper outlives the client, so shutdown does nothing and the executor never reports
     * itself terminated.
     */
    @Override public void shutdown() {}
    @Override public List<Runnable> shutdownNow() { return List.of(); }
    @Override public boolean isShutdown() { return false; }
    @Override public boolean isTerminated() { return false; }
    @Override public boolean awaitTermination(long timeout, TimeUnit unit) { return false; }
  }

  /**
   * This polls up to 200 rounds of 50 ms, about 10 s. It idles the main looper each round and
   * returns the first non-null value.
   */
  private static <T> T waitFor(Supplier<T> condition) throws InterruptedException {
    for (int i = 0; i < 200; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      T value = condition.get();
      if (value != null) return value;
      Thread.sleep(50);
    }
    throw new AssertionError("timed out");
  }
}
