/*
 * Robolectric tests for the plugin center. The first test registers a plugin, fakes the system
 * binding of the PluginCenter service, and follows the path from the overlay-permission request to
 * the floating ball, the menu, a plugin click and the detail screen. It also checks the event the
 * click sends to the plugin server. The second test checks that a tap on the menu's close button
 * still counts when the finger drifts. The PluginCenterServer singleton is cleared at the start of
 * each test, and LocalProxy is reset after each one.
 */
package com.lanvitor.watchdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvitor.plugincenter.server.PluginCenterServer;
import com.lanvitor.watchdog.service.PluginCenter;
import com.lanvitor.watchdog.service.activity.MenuActivity;
import com.lanvitor.watchdog.service.activity.PluginDetailActivity;
import com.lanvitor.watchdog.service.constant.PluginType;
import com.lanvitor.watchdog.service.data.PluginInfo;
import com.lanvitor.watchdog.service.helper.Plugin;

import com.lanvitor.localproxy.LocalProxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * PluginCenter.init and registerPlugin, the floating ball, the menu listing the plugins (the
 * registered ones and those the plugin server lists), a click opening a plugin, its detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginCenterTest {

    @After
    public void stopProxying() {
        // Runs after every test, whether it passed or failed.
        LocalProxy.reset();
    }

    /** A plugin as another part writes one: its click opens the detail screen about itself. */
    static class DetailPlugin implements Plugin {
        /**
         * Collects each context onCreate receives. The first test expects exactly one after init
         * and the service's creation.
         */
        final List<Context> created = new ArrayList<>();

        @Override
        public void onCreate(Context context) {
            created.add(context);
        }

        @Override
        public void onPluginClick(View view) {
            // The detail intent is filled from this plugin's own PluginInfo and started from the
            // clicked view's context.
            PluginInfo info = getPlugininfo();
            Intent intent = new Intent(view.getContext(), PluginDetailActivity.class);
            intent.putExtra("name", info.getPluginName());
            intent.putExtra("author", info.getAuthor());
            intent.putExtra("desc", info.getDesc());
            intent.putExtra("version", info.getVersion());
            intent.putExtra("icon", android.R.drawable.ic_menu_info_details);
            view.getContext().startActivity(intent);
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public PluginInfo getPlugininfo() {
            // The first argument is the name the menu shows. The fourth is the author the detail
            // screen's help popup shows.
            return new PluginInfo("抓包", PluginType.TestUtil, "抓取网络请求", "王小明", "1.0", null, null);
        }
    }

    @Test
    public void theBallOpensTheMenuAndAPluginItsDetail() {
        Application app = RuntimeEnvironment.getApplication();
        PluginCenterServer server = PluginCenterServer.get();
        // The server is a singleton, so it is emptied before one H5 tool is published.
        server.clear();
        server.publishPlugin("车况查询", "H5 工具", "lanvitor://webv?url=http%3A%2F%2Fh5.example%2Fcar");
        // The system creates the bound service; without the overlay permission no ball shows.
        ServiceController<PluginCenter> service = Robolectric.buildService(PluginCenter.class);
        // Robolectric does not perform bindService. This makes a bind to PluginCenter deliver the
        // binder from the service's own onBind.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PluginCenter.class),
                service.get().onBind(new Intent(app, PluginCenter.class)));
        DetailPlugin plugin = new DetailPlugin();
        PluginCenter.registerPlugin(plugin);
        // With overlay drawing refused, init must ask for the permission instead of adding the
        // ball.
        ShadowSettings.setCanDrawOverlays(false);
        PluginCenter.init(app);
        service.create();
        // Runs the work posted to the main thread by init and by the service's creation.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("需要打开悬浮球权限"));
        // The permission is requested through the system settings screen for overlay drawing.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        assertTrue(views(wm).isEmpty());
        assertEquals(1, plugin.created.size());
        // A screen that starts before the permission is given adds no ball; once it is given, the
        // ball shows when the screen starts again.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // The activity started while drawing was still refused, so no ball was added.
        assertFalse(hasBall(wm));
        screen.pause().stop();
        ShadowSettings.setCanDrawOverlays(true);
        screen.start();
        // Starting the same activity again after the permission is given adds the ball. Destroying
        // it removes the ball again.
        assertTrue(hasBall(wm));
        screen.stop().destroy();
        assertFalse(hasBall(wm));

        // Permission granted: the ball shows when a screen starts, and a tap opens the menu.
        ShadowSettings.setCanDrawOverlays(true);
        PluginCenter.show();
        List<View> views = views(wm);
        // The only window view is the ball, whose click starts MenuActivity.
        assertEquals(1, views.size());
        views.get(0).performClick();
        Intent menuIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menuIntent.getComponent().getClassName());

        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class, menuIntent).setup();
        // The menu data lives in a static list on PluginCenter and is filled off the main thread:
        // one group for the server's tools and one for the registered plugin.
        await(() -> PluginCenter.mMenuAdapterData.size() == 2);
        RecyclerView groups = menu.get().findViewById(R.id.menu_rc);
        // RecyclerView creates no child views until it is measured and laid out, which Robolectric
        // does not do here.
        layout(groups);
        assertEquals(2, groups.getAdapter().getItemCount());
        // The server's tools come first.
        assertEquals(PluginType.H5Util, ((TextView) groups.getChildAt(0).findViewById(R.id.card_title_tv)).getText().toString());
        assertEquals(PluginType.TestUtil, ((TextView) groups.getChildAt(1).findViewById(R.id.card_title_tv)).getText().toString());
        RecyclerView h5Tools = groups.getChildAt(0).findViewById(R.id.card_recycle_view);
        layout(h5Tools);
        assertEquals("车况查询", ((TextView) h5Tools.getChildAt(0).findViewById(R.id.plugin_menu_contain_item_text)).getText().toString());
        RecyclerView testTools = groups.getChildAt(1).findViewById(R.id.card_recycle_view);
        layout(testTools);
        View item = testTools.getChildAt(0);
        assertEquals("抓包", ((TextView) item.findViewById(R.id.plugin_menu_contain_item_text)).getText().toString());

        item.performClick();
        Intent detailIntent = shadowOf(menu.get()).getNextStartedActivity();
        assertEquals(PluginDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        // The click event reaches the server off the main thread. The expected typeId is PLUGIN_
        // followed by the plugin class's simple name, in capitals.
        await(() -> !server.events.isEmpty());
        Map<String, String> event = server.events.get(0);
        assertEquals("PLUGIN_DETAILPLUGIN", event.get("typeId"));
        assertEquals("android", event.get("platform"));

        PluginDetailActivity detail = Robolectric.buildActivity(PluginDetailActivity.class, detailIntent).setup().get();
        assertEquals("抓包", ((TextView) detail.findViewById(R.id.plugin_title)).getText().toString());
        detail.findViewById(R.id.help_img).performClick();
        // Tapping help hides the detail screen's web view.
        assertEquals(View.GONE, detail.findViewById(R.id.custom_wv).getVisibility());
        // The help popup tells who wrote the plugin.
        TextView author = null;
        // The help popup is a window view and is found by its author field; if several views
        // match, the last one is kept.
        for (View each : views(wm)) {
            if (each.findViewById(R.id.plugin_author) != null) {
                author = each.findViewById(R.id.plugin_author);
            }
        }
        assertNotNull(author);
        assertEquals("王小明", author.getText().toString());
        menu.destroy();
    }

    @Test
    public void theCloseButtonTakesATapThatDriftsSlightly() {
        PluginCenterServer.get().clear();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View close = menu.findViewById(R.id.menu_close_img);
        int[] at = new int[2];
        close.getLocationInWindow(at);
        // The centre of the close button in window coordinates, where the touch events are aimed.
        float x = at[0] + close.getWidth() / 2f;
        float y = at[1] + close.getHeight() / 2f;
        // The finger drifts two pixels down, the direction the menu is swiped away in.
        View window = menu.getWindow().getDecorView();
        // The down, move and up events are 10 ms apart and go to the decor view, so the whole
        // window's touch handling sees them.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y + 2, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y + 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // A finishing menu shows the drifted tap was taken as a click on close.
        assertTrue(menu.isFinishing());
    }

    private static List<View> views(WindowManager wm) {
        // Lists the views added to the window manager through addView, as the Robolectric shadow
        // records them.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static boolean hasBall(WindowManager wm) {
        for (View view : views(wm)) {
            // The ball is recognised by containing a view with the id btn_network_finish.
            if (view.findViewById(R.id.btn_network_finish) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Measures and lays the view out at exactly 1080 by 1920, so a RecyclerView binds its visible
     * items.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * Unlike the picker test's await, this checks the condition before draining the main looper
     * and fails with "timed out" after five seconds. It sleeps 10 ms between rounds so background
     * threads can progress.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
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
