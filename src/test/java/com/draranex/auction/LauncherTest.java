package com.draranex.auction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.naughty.RNManager;
import com.lanvitor.android.sdk.naughty.activity.SCRNActivity;
import com.lanvitor.android.sdk.naughty.core.SCReactRootView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

/**
 * The launcher opens the home module in SCRNActivity with its props; the route
 * reactnative/open opens another module in it.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RNTestSupport.startAsApp(app);
    }

    /**
     * The React root must be the first child of the content view. The instanceof check fails the
     * test with a clear message before the cast could throw.
     */
    private static ReactRootView rootView(SCRNActivity activity) {
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof SCReactRootView);
        return (ReactRootView) content;
    }

    @Test
    public void launcherOpensTheHomeModuleWithItsProps() {
        // The intent comes from the manifest's launcher entry, so this also checks that
        // SCRNActivity is that entry.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SCRNActivity.class.getName(), launcher.getComponent().getClassName());

        // setup() builds the screen and takes it through resume. The bundle copy has already
        // finished in startAsApp.
        SCRNActivity activity = Robolectric.buildActivity(SCRNActivity.class, launcher).setup().get();

        assertEquals("home", activity.getMainComponentName());
        ReactRootView root = rootView(activity);
        assertEquals("home", root.getJSModuleName());
        assertEquals("launcher", root.getAppProperties().getString("entry"));
        // The bundle was copied from the assets for the host to load.
        assertTrue(new File(app.getDir("N3JSBundle", 0), "home/index.android.jsbundle").exists());
    }

    @Test
    public void routeOpensAnotherModuleWithItsProps() throws Exception {
        // A module whose bundle came by an update.
        File bundle = new File(app.getDir("N3JSBundle", 0), "orders/index.android.jsbundle");
        // The module's directory does not exist until an update writes it. The file's contents are
        // never run, since the JavaScript engine is not loaded.
        bundle.getParentFile().mkdirs();
        new FileWriter(bundle).append("// orders").close();

        // The props are JSON inside the query. The route only starts the activity, so the test
        // builds it from the intent the shadow recorded.
        Router.start(app, "yichengpaizunxiangban://open/reactnative?module=orders&props={\"status\":\"paid\"}");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SCRNActivity.class.getName(), started.getComponent().getClassName());
        SCRNActivity activity = Robolectric.buildActivity(SCRNActivity.class, started).setup().get();
        assertEquals("orders", activity.getMainComponentName());
        assertEquals("paid", rootView(activity).getAppProperties().getString("status"));
        // The host must load the bundle written above, not one copied from the assets.
        assertEquals(bundle.getAbsolutePath(), RNManager.getInstance().getJSBundleFile());

        // Without the module the route is refused and nothing opens.
        assertEquals(-1, Router.start(app, "yichengpaizunxiangban://open/reactnative?props={}"));
        // getNextStartedActivity removes what it returns, so null here means the refused route
        // started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void routeHandsNestedPropsToTheModule() {
        Router.start(app, "yichengpaizunxiangban://open/reactnative?module=home&props={\"filter\":{\"status\":\"paid\"}}");

        // The nested JSON object reaches the root as a nested value of the props.
        SCRNActivity activity = Robolectric.buildActivity(SCRNActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // React turns the props into the JS object the module gets.
        assertEquals("paid", Arguments.fromBundle(rootView(activity).getAppProperties()).getMap("filter").getString("status"));
    }
}
