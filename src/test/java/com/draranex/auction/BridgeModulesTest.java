package com.draranex.auction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.draranex.auction.utils.AccountUtil;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.naughty.RNManager;
import com.lanvitor.android.sdk.naughty.activity.SCRNActivity;
import com.lanvitor.android.sdk.naughty.module.SCCRNAppDataBridgeModule;
import com.lanvitor.android.sdk.naughty.module.SCCRNControlBridgeModule;
import com.lanvitor.android.sdk.naughty.module.SCCRNLifeCycleBridge;
import com.lanvitor.android.sdk.naughty.module.SCCRNOpenVCBridgeModule;
import com.lanvitor.android.sdk.naughty.module.SCCRNPopAndPushVCBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The modules of SCCBridgePackage (as RNManager hands them to the host), called as the
 * JavaScript side calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeModulesTest {
    /**
     * The app's route scheme. The routes and protocols in these tests are built on it.
     */
    private static final String SCHEME = "yichengpaizunxiangban://";
    private Application app;
    private JsSide js;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RNTestSupport.startAsApp(app);
        AccountUtil.login("u1", "tok", "138", "shop9", "admin");
        // Lets whatever login posted to the main looper run before modules are built and read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        js = new JsSide(app);
    }

    /**
     * Holds the answers since the last recorder() call. Index 0 is the first of them.
     */
    private static List<Object[]> results = new ArrayList<>();

    private static Callback recorder() {
        // recorder() is called as an argument, so the list is cleared before the module method
        // runs.
        results.clear();
        return new Callback() {
            @Override
            public void invoke(Object... args) {
                // All arguments are kept: the answer is (error, data), so [0] is the error and [1]
                // the data.
                results.add(args);
            }
        };
    }

    /** Opens a module through the route, as native code does, and shows its screen. */
    private SCRNActivity open(String module, com.lanvitor.android.router.core.Callback callback) {
        // Robolectric only records the started intent, so the screen is built from it and then
        // resumed by hand.
        Router.parse(SCHEME + "open/reactnative?module=" + module).call(app, callback);
        Intent intent = shadowOf(app).getNextStartedActivity();
        SCRNActivity activity = Robolectric.buildActivity(SCRNActivity.class, intent).setup().get();
        js.resume(activity);
        return activity;
    }

    @Test
    public void appDataGivesTheAppsConstants() {
        SCCRNAppDataBridgeModule appData = js.module("SCCRNAppData");
        Map<String, Object> constants = appData.getConstants();
        assertEquals("#CA042A", constants.get("primaryColor"));
        assertEquals("0", constants.get("env"));
        assertEquals("yichengpaizunxiangban", constants.get("appName"));
        assertEquals("tok", constants.get("userToken"));
        assertEquals("admin", constants.get("roles"));

        appData.getAppData(recorder());
        // The data is the second argument.
        ReadableMap data = (ReadableMap) results.get(0)[1];
        assertEquals("shop9", data.getString("shopCode"));
        assertEquals("u1", data.getString("iid"));
        assertEquals("3.8.5", data.getString("appVersion"));
    }

    @Test
    public void controlBridgeHandsTheResultToTheRouteThatOpenedTheScreenAndClosesIt() {
        final List<Map<String, Object>> routeResults = new ArrayList<>();
        SCRNActivity screen = open("home", new com.lanvitor.android.router.core.Callback() {
            @Override
            public void onResult(Map<String, Object> result) {
                routeResults.add(result);
            }
        });
        SCCRNControlBridgeModule control = js.module("SCCRNControlBridge");

        control.SCCRNTriggleCallBack(JavaOnlyMap.of("plate", "A12345", "count", 2,
                "tags", com.facebook.react.bridge.JavaOnlyArray.of("new", "red")), recorder());
        // Exactly one result reaches the callback of the route that opened the screen.
        assertEquals(1, routeResults.size());
        assertEquals("A12345", routeResults.get(0).get("plate"));
        // Numbers cross as doubles, so count 2 arrives as 2.0. Arrays arrive as lists.
        assertEquals(2.0, routeResults.get(0).get("count"));
        assertEquals("red", ((List<?>) routeResults.get(0).get("tags")).get(1));

        // Closing finishes the screen that open() showed.
        control.SCCRNCloseView(new JavaOnlyMap(), recorder());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void openVcAndPopAndPushOpenAProtocolThroughTheRouter() {
        SCRNActivity home = open("home", null);
        SCCRNOpenVCBridgeModule openVc = js.module("SCCRNOpenVCBridge");

        openVc.OpenVCBridge(JavaOnlyMap.of("protocol", SCHEME + "open/reactnative",
                "data", JavaOnlyMap.of("module", "home", "props", JavaOnlyMap.of("tab", "orders"))), recorder());
        // Started from the home screen, so the intent shows on that activity's shadow.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SCRNActivity.class.getName(), opened.getComponent().getClassName());
        // The props under data reach RNManager for the new screen.
        assertEquals("orders", RNManager.getInstance().getProps().get("tab"));

        SCCRNPopAndPushVCBridge popAndPush = js.module("SCCRNPopAndPushVCBridge");
        popAndPush.popAndPushVCBridge(JavaOnlyMap.of("protocol", SCHEME + "open/reactnative",
                "data", JavaOnlyMap.of("module", "home")), recorder());
        // The current screen is finished, and the next one is started from it.
        assertTrue(home.isFinishing());
        assertEquals(SCRNActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // A protocol the router does not know opens nothing and answers the error.
        openVc.OpenVCBridge(JavaOnlyMap.of("protocol", SCHEME + "open/nowhere"), recorder());
        assertNull(shadowOf(home).getNextStartedActivity());
        // The error text comes as the first argument.
        assertTrue(results.get(0)[0] instanceof String);
    }

    @Test
    public void lifeCycleGivesThePageParamsOfTheScreen() {
        // With no component name set, the launcher screen's params are module home and entry
        // launcher.
        RNManager.getInstance().setComponentName(null);
        SCRNActivity launcher = Robolectric.buildActivity(SCRNActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        js.resume(launcher);
        SCCRNLifeCycleBridge lifeCycle = js.module("SCCRNLifeCycleBridge");

        lifeCycle.getPageParams(new JavaOnlyMap(), recorder());
        ReadableMap params = (ReadableMap) results.get(0)[1];
        assertEquals("home", params.getString("module"));
        assertEquals("launcher", params.getMap("props").getString("entry"));
    }

    @Test
    public void moduleBridgeSendsTheRouteResultAsAnEvent() throws Exception {
        open("home", null);
        JsSide.invoke(js.module("SCCRNModuleSendEventBridge"), "moduleSendEvent", JavaOnlyMap.of("protocol",
                SCHEME + "privilege/UserAccount", "data", new JavaOnlyMap(), "tag", "t1"), recorder());
        // The event is emitted from the main looper, so it is idled before the calls are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The newest call on a JavaScript module: [0] is the module, [1] its method, [2] the event
        // name and [3] the payload.
        Object[] emitted = js.calls.get(js.calls.size() - 1);
        assertEquals("emit", emitted[1]);
        assertEquals("SCCRNModuleEventEmitter", emitted[2]);
        ReadableMap event = (ReadableMap) emitted[3];
        // The event carries the route's answer, with shopCode from the login in setUp, together
        // with the request's tag and protocol.
        assertEquals("shop9", event.getString("shopCode"));
        assertEquals("t1", event.getString("tag"));
        assertEquals(SCHEME + "privilege/UserAccount", event.getString("protocol"));
    }
}
