package com.lanvitor.android.sdk.heatmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.lanvitor.android.sdk.heatmap.lib.HeatMapConst;
import com.lanvitor.android.sdk.heatmap.lib.HeatMapHelper;
import com.lanvitor.android.sdk.heatmap.lib.HeatMapUtil;
import com.lanvitor.android.sdk.heatmap.lib.app.MerApplication;
import com.lanvitor.android.sdk.heatmap.lib.show.DataPrepareActivity;
import com.lanvitor.android.sdk.heatmap.lib.show.DataPrepareService;
import com.lanvitor.android.sdk.heatmap.lib.show.ShowHeatMapWebAC;
import com.lanvitor.android.sdk.heatmap.lib.view.IViewWrapper;
import com.lanvitor.android.sdk.heatmap.lib.widget.FloatBuilder;
import com.lanvitor.android.sdk.heatmap.lib.worker.MotionEventWorkerService;
import com.lanvitor.android.sdk.heatmap.server.HeatMapServer;
import com.lanvitor.android.sdk.sdkbase.AccountInfo;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.datacenter_setting.ConfigServer;
import com.lanvitor.datacenter_setting.DataCenterSetting;
import com.lanvitor.watchdog.R;
import com.lanvitor.watchdog.service.activity.PluginDetailActivity;

import com.lanvitor.localproxy.LocalProxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * With HeatMapHelper initialised by its builder (in a host application that extends
 * MerApplication, as the SDK asks), the touches on a screen of the app are recorded by the worker
 * service, sent to the heat-map server, and shown over that screen from the admin's floating
 * button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HeatMapTest.HostApp.class)
public class HeatMapTest {

    private final ConfigServer config;

    public HeatMapTest() throws Exception {
        // JUnit makes a new instance per test, so each test gets its own config server, stopped in
        // stopProxying.
        config = new ConfigServer();
    }

    @After
    public void stopProxying() {
        // The proxy is reset and the server stopped after each test, so none leaks into the next
        // one.
        LocalProxy.reset();
        config.stop();
    }

    public static class HostApp extends MerApplication {
    }

    @Test
    public void touchesAreRecordedSentAndShownOverTheScreen() throws Exception {
        // The server first: the SDK's HTTP client takes the proxy settings when it is made.
        HeatMapServer server = HeatMapServer.get();
        server.clear();
        Application app = RuntimeEnvironment.getApplication();
        // The user id given here comes back as "u" in the recorded touches.
        Sdk.init(app, BuildType.DEV, () -> new AccountInfo("u9", "tok", "shop", "13800000009"));
        // The heat map's remote switch: DataCenterSetting has no URL setting, so its base URL is
        // pointed at this machine.
        config.publish("/projects/finance/power/tangeche/android_heatmap_test.json", "{\"heatmap\":true}");
        Field baseUrl = DataCenterSetting.class.getDeclaredField("BASE_URL");
        baseUrl.setAccessible(true);
        baseUrl.set(null, config.url());
        // The static instance is cleared along with the URL, so nothing made before the change is
        // reused.
        Field instance = DataCenterSetting.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The helper is built after the switch is published and the URL is redirected.
        new HeatMapHelper.Builder(app).setDebug(true).enableAdminMode()
                .setUserType(HeatMapHelper.UserType.LANVITOR).init();
        // Touch recording is checked only after the switch has been asked for.
        await(() -> config.requests.contains("/projects/finance/power/tangeche/android_heatmap_test.json"));

        Intent intent = new Intent(app, PluginDetailActivity.class).putExtra("name", "抓包")
                .putExtra("icon", android.R.drawable.ic_menu_info_details);
        ActivityController<PluginDetailActivity> page = Robolectric.buildActivity(PluginDetailActivity.class, intent).setup();
        // Idling lets posted work run, including the wrapping of the screen's content.
        shadowOf(Looper.getMainLooper()).idle();
        Activity screen = page.get();
        // The decor's first child being an IViewWrapper shows the screen's content was wrapped.
        assertTrue(((ViewGroup) screen.getWindow().getDecorView()).getChildAt(0) instanceof IViewWrapper);

        View help = screen.findViewById(R.id.help_img);
        int[] at = new int[2];
        help.getLocationOnScreen(at);
        // This is the centre of the help image in screen coordinates. x is checked against the
        // spot's left offset at the end.
        float x = at[0] + help.getWidth() / 2f;
        float y = at[1] + help.getHeight() / 2f;
        tap(screen, x, y);
        Intent save = shadowOf(app).getNextStartedService();
        assertEquals(1, save.getIntExtra(HeatMapConst.SERVICE_TAG, -1));
        // Robolectric does not run started services. The tap's intent is replayed into a service
        // built here.
        ServiceController<MotionEventWorkerService> worker = Robolectric.buildService(MotionEventWorkerService.class, save)
                .create().startCommand(0, 1);
        // The recorder's process starts the upload when it starts (HeatMapService.startUpload).
        HeatMapUtil.startSendService(app);
        // The send request goes to the same worker as start 2.
        worker.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        // Down and up are two touches on the same element.
        await(() -> server.touches().size() == 2);
        List<JsonObject> touches = server.touches();
        assertEquals(PluginDetailActivity.class.getName(), touches.get(0).get("pageId").getAsString());
        assertEquals("u9", touches.get(0).get("u").getAsString());
        assertEquals(touches.get(0).get("elementId"), touches.get(1).get("elementId"));

        // The admin's floating button asks for the heat map of this screen.
        View button = ((ViewGroup) screen.findViewById(android.R.id.content)).findViewWithTag(FloatBuilder.class.getName());
        button.performClick();
        Intent query = shadowOf(screen).getNextStartedActivity();
        assertEquals(PluginDetailActivity.class.getName(), query.getStringExtra(DataPrepareService.EXTRA_HOT_MAP_PAGE));
        // The page is paused while the form is in front and resumed once the form finishes.
        page.pause();
        DataPrepareActivity form = Robolectric.buildActivity(DataPrepareActivity.class, query).setup().get();
        findButton(form.getWindow().getDecorView(), "显示热力图").performClick();
        assertTrue(form.isFinishing());
        page.resume();
        Intent prepare = shadowOf(form).getNextStartedService();
        Robolectric.buildService(DataPrepareService.class, prepare).create().startCommand(0, 1);
        worker.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        // A second of looper time lets delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowHeatMapWebAC.class.getName(), shown.getComponent().getClassName());

        ShowHeatMapWebAC heatMap = Robolectric.buildActivity(ShowHeatMapWebAC.class, shown).setup().get();
        WebView web = findWebView(heatMap.getWindow().getDecorView());
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // Both touches fall on one point, so one spot with a count of 2 is expected. Splitting on
        // the marker gives one more part than its occurrences.
        assertEquals(1, html.split("class=\"spot\"").length - 1);
        assertTrue(html, html.contains("data-count=\"2\""));
        float width = app.getResources().getDisplayMetrics().widthPixels;
        // The left offset is the text between "left:" and the next "%".
        String left = html.substring(html.indexOf("left:") + 5, html.indexOf("%", html.indexOf("left:")));
        // For example, x 540 on a 1080-wide screen gives 50 %, with a tolerance of 1.
        assertEquals(x * 100 / width, Float.parseFloat(left), 1f);
    }

    private static void tap(Activity screen, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        screen.dispatchTouchEvent(down);
        screen.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Button findButton(View view, String text) {
        // getText returns a CharSequence, so contentEquals compares the text.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void await(BooleanSupplier condition) {
        // This allows 10 s and idles the main looper every round, so posted answers can complete
        // the condition.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
