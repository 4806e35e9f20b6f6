package com.lanvitor.android.sdk.naughty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.draranex.auction.RNTestSupport;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.lanvitor.android.sdk.naughty.activity.BundleActivity;
import com.lanvitor.android.sdk.naughty.activity.MenuActivity;
import com.lanvitor.android.sdk.naughty.activity.PropsHistoryActivity;
import com.lanvitor.android.sdk.naughty.activity.SCRNActivity;
import com.lanvitor.android.sdk.naughty.activity.SCRNDebugActivity;
import com.lanvitor.android.sdk.naughty.activity.SCRNStandardFragment;
import com.lanvitor.android.sdk.naughty.core.SCFragmentReactRootView;
import com.lanvitor.android.sdk.naughty.exception.SCExceptionManager;
import com.lanvitor.android.sdk.naughty.server.BundleServer;
import com.lanvitor.android.sdk.naughty.service.PropsFloatService;
import com.lanvitor.android.sdk.naughty.widget.zxing.activity.JumpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * The debug menu and its screens, the props history float window, the module error
 * handler, and a React Native fragment in a host screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugToolsTest {
    private static final String SCHEME = "yichengpaizunxiangban://";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RNTestSupport.startAsApp(app);
    }

    /**
     * Robolectric only records a started activity, so the intent RNManager sends is taken from the
     * queue and built here. Props may be null, as in the module error test.
     */
    private SCRNActivity openModule(String module, Map<String, Object> props) {
        RNManager.getInstance().setComponentName(module).setProps(props).startActivity(app);
        return Robolectric.buildActivity(SCRNActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * Each call takes one intent off the activity queue, so clicks must be checked in the order
     * they were made. The result is null if the click started no activity.
     */
    private static Intent click(MenuActivity menu, int id) {
        menu.findViewById(id).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void menuButtonsOpenTheDebugScreensAndLoadALocalBundle() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals(JumpActivity.class.getName(), click(menu, R.id.naughty_scan).getComponent().getClassName());
        assertEquals("com.lanvitor.android.sdk.naughty.activity.ConfigActivity", click(menu, R.id.naughty_config).getComponent().getClassName());
        assertEquals(PropsHistoryActivity.class.getName(), click(menu, R.id.naughty_props_history).getComponent().getClassName());
        assertEquals("com.lanvitor.android.sdk.naughty.activity.BundleActivity", click(menu, R.id.naughty_bundle).getComponent().getClassName());
        // The log button starts a service rather than an activity, so its intent is read from the
        // service queue.
        menu.findViewById(R.id.naughty_log).performClick();
        assertEquals("com.lanvitor.android.sdk.naughty.service.LogFloatService",
                shadowOf(menu).getNextStartedService().getComponent().getClassName());

        // Load local: the module name asked for opens from the packager on this machine.
        menu.findViewById(R.id.naughty_load_local).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.naughty_prompts_key)).setText("orders");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work the dialog's button posted to the main thread run before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent debug = shadowOf(menu).getNextStartedActivity();
        assertEquals(SCRNDebugActivity.class.getName(), debug.getComponent().getClassName());
        assertEquals("orders", RNManager.getInstance().getComponentName());
        // Loading locally stores the packager address in the default shared preferences under
        // "debug_http_host".
        assertEquals("localhost:8081", android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("debug_http_host", null));
    }

    @Test
    public void bundleScreenListsTheBundlesWithTheirCurrentAndNewestVersions() throws Exception {
        BundleServer server = new BundleServer();
        server.publish("home", "1.1.0", "master", "// home 1.1.0", false);
        // App is started again against the bundle server, so the bundle screen asks it for the
        // newest versions.
        RNTestSupport.startAsApp(app, server.url());
        Intent intent = click(Robolectric.buildActivity(MenuActivity.class).setup().get(), R.id.naughty_bundle);
        BundleActivity screen = Robolectric.buildActivity(BundleActivity.class, intent).setup().get();
        // The bundle screen's list is the support-library RecyclerView, not the androidx one, and
        // it is the first child of the content view.
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView)
                ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The list fills asynchronously. The row checks below expect exactly two items, with home
        // at position 1.
        RNTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The server is no longer needed once the newest versions have reached the list.
        server.stop();
        // A RecyclerView creates its row views only during layout. Without measure and layout,
        // getChildAt returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.getChildAt(1);
        assertEquals("home", ((TextView) row.findViewById(R.id.naughty_item_name)).getText().toString());
        // The installed version (1.0.0) and the published one (1.1.0) are shown side by side.
        assertEquals("1.0.0", ((TextView) row.findViewById(R.id.naughty_item_current_version)).getText().toString());
        assertEquals("1.1.0", ((TextView) row.findViewById(R.id.naughty_item_new_version)).getText().toString());
    }

    @Test
    public void propsHistoryListsTheModulesOpenedAndTheFloatWindowShowsTheNewest() {
        Map<String, Object> props = new HashMap<>();
        props.put("carId", "c1");
        openModule("home", props);

        PropsHistoryActivity history = Robolectric.buildActivity(PropsHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.rv_props_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View first = list.getChildAt(0);
        assertEquals("home", ((TextView) first.findViewById(R.id.tv_name_value)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.tv_props_value)).getText().toString().contains("\"carId\":\"c1\""));
        history.findViewById(R.id.btn_open_float).performClick();
        assertEquals(PropsFloatService.class.getName(), shadowOf(history).getNextStartedService().getComponent().getClassName());

        // The service is built by hand because startService only records the intent. The arguments
        // are flags 0 and start id 1.
        PropsFloatService service = Robolectric.buildService(PropsFloatService.class).create().startCommand(0, 1).get();
        Map<String, Object> next = new HashMap<>();
        next.put("carId", "c2");
        // A second open of the same module with new props happens while the float window is
        // showing, so it must show the newest entry.
        openModule("home", next);
        shadowOf(Looper.getMainLooper()).idle();
        View window = null;
        // The float window is the view among the window manager's views that holds tv_props_value.
        // If none matches, window stays null and the next line throws.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(R.id.tv_props_value) != null) {
                window = view;
            }
        }
        assertTrue(((TextView) window.findViewById(R.id.tv_props_value)).getText().toString().contains("c2"));
        // "Previous" shows the entry before it.
        window.findViewById(R.id.tv_pre).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) window.findViewById(R.id.tv_props_value)).getText().toString().contains("c1"));
        service.onDestroy();
    }

    @Test
    public void aModuleErrorClosesTheScreen() {
        SCRNActivity screen = openModule("home", null);
        // A fresh SCExceptionManager still reaches the open module screen: it shows the toast and
        // finishes the screen.
        new SCExceptionManager().handleException(new IllegalStateException("native module failed"));
        assertEquals("模块异常", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    /** A host screen of a React Native fragment, as React Native wants it (back button handler). */
    public static class HostScreen extends FragmentActivity implements DefaultHardwareBackBtnHandler {
        @Override
        public void invokeDefaultOnBackPressed() {
            // React Native's default back handling simply closes the host.
            finish();
        }
    }

    @Test
    public void reactFragmentShowsAModuleInAHostScreen() throws Exception {
        HostScreen host = Robolectric.buildActivity(HostScreen.class).setup().get();
        SCRNStandardFragment fragment = new SCRNStandardFragment.Builder().setModuleName("home").setProps("{\"tab\":\"cars\"}").build();

        // commitNow creates the fragment's view synchronously, so getView() below is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ViewGroup main = (ViewGroup) fragment.getView();
        assertNotNull(main.findViewById(R.id.layout_progress));
        // The React root is the second child, after the progress layout.
        ReactRootView root = (ReactRootView) main.getChildAt(1);
        assertTrue(root instanceof SCFragmentReactRootView);
        assertEquals("home", root.getJSModuleName());
        // Props passed as a JSON string reach the root view as app properties.
        assertEquals("cars", root.getAppProperties().getString("tab"));
        // The bundle manager that App's start sets up hands the fragment home's bundle, copied from the assets.
        String bundle = RNManager.getInstance().getJSBundleFile("home");
        // The bundle is handed out from the app's files directory, not read from the assets
        // directly.
        assertTrue(bundle.startsWith(app.getFilesDir().getPath()));
        assertTrue(new String(Files.readAllBytes(new File(bundle).toPath()), "UTF-8").contains("home module"));
    }
}
