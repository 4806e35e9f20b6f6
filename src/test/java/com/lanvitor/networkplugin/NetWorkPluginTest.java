package com.lanvitor.networkplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draranex.auction.RNTestSupport;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.network.NetworkingModule;
import com.lanvitor.android.sdk.naughty.activity.SCRNActivity;
import com.lanvitor.localproxy.LocalProxy;
import com.lanvitor.networkplugin.activity.CaptureNetActivity;
import com.lanvitor.networkplugin.activity.NetWorkDetailActivity;
import com.lanvitor.networkplugin.helper.NetWorkPlugin;
import com.lanvitor.plugincenter.server.PluginCenterServer;
import com.lanvitor.watchdog.service.PluginCenter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The packet-capture plugin, registered with the plugin centre, hooks the React
 * Native screen's networking client; a request the page sends is recorded, the plugin's list
 * screen shows it under its host and the detail screen shows its request and response.
 */
@RunWith(RobolectricTestRunner.class)
public class NetWorkPluginTest {
    /**
     * Set by each test that starts a local server; still null if a test failed before creating
     * one.
     */
    private HttpServer server;

    /**
     * Runs after every test. LocalProxy state is reset so the next test starts without it, and a
     * started server stops at once (delay 0).
     */
    @After
    public void stop() {
        LocalProxy.reset();
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void aPageRequestIsRecordedListedAndShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RNTestSupport.startAsApp(app);
        // The page's server: greets the name it is sent.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The name is everything after "name=" in the query, so "name=Tom" answers
        // {"greeting":"hello Tom"}. A request to /greet must carry that query.
        server.createContext("/greet", exchange -> {
            String name = exchange.getRequestURI().getQuery().replace("name=", "");
            byte[] body = ("{\"greeting\":\"hello " + name + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The length is declared before the body is written, so it must be the UTF-8 byte
            // count rather than the character count.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Port 0 let the system pick a free port, so the real port is read back after start. This
        // host string is what the list screen shows for the request.
        String host = "http://localhost:" + server.getAddress().getPort();

        // The plugin centre starts, then the plugin is registered with it.
        PluginCenterServer.get();
        ServiceController<PluginCenter> service = Robolectric.buildService(PluginCenter.class);
        // Robolectric answers a bindService for PluginCenter with the service's own binder, so
        // PluginCenter.init can bind without a running service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PluginCenter.class),
                service.get().onBind(new Intent(app, PluginCenter.class)));
        ShadowSettings.setCanDrawOverlays(true);
        PluginCenter.init(app);
        service.create();
        NetWorkPlugin plugin = NetWorkPlugin.getInstance(app);
        PluginCenter.registerPlugin(plugin);

        // A React Native page opens; its React context comes up with React Native's networking module.
        SCRNActivity page = Robolectric.buildActivity(SCRNActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(app);
        NetworkingModule networking = new NetworkingModule(context);
        // Filled by the bridge proxy as the networking module emits events on its own threads,
        // while this thread polls it. A copy-on-write list lets both use it without locking.
        List<Object[]> events = new CopyOnWriteArrayList<>();
        context.initializeWithInstance(jsSide(networking, events, CatalystInstance.class));
        // getReactInstanceManager is not public and the listener list is private, so both are
        // reached by reflection.
        Method getManager = ReactActivity.class.getDeclaredMethod("getReactInstanceManager");
        getManager.setAccessible(true);
        Field listeners = ReactInstanceManager.class.getDeclaredField("mReactInstanceEventListeners");
        listeners.setAccessible(true);
        // The list is copied first so a listener that adds or removes listeners cannot break the
        // iteration.
        for (ReactInstanceManager.ReactInstanceEventListener listener : new ArrayList<>(
                (Collection<ReactInstanceManager.ReactInstanceEventListener>) listeners.get(getManager.invoke(page)))) {
            // Each listener hears that the context is up, as the instance manager would tell it
            // once React has started.
            listener.onReactContextInitialized(context);
        }

        // The page's JavaScript sends a request, and gets its answer.
        networking.sendRequest("GET", host + "/greet?name=Tom", 7,
                JavaOnlyArray.of(JavaOnlyArray.of("Accept", "application/json")), null, "text", false, 0, false);
        // The response comes back on another thread. The test waits up to 10 s for
        // didCompleteNetworkResponse, checking every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (events.stream().noneMatch(e -> e[0].equals("didCompleteNetworkResponse"))) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // The body text is element 1 of the event's data array.
        assertTrue(events.stream().anyMatch(e -> e[0].equals("didReceiveNetworkData")
                && ((JavaOnlyArray) e[1]).getString(1).equals("{\"greeting\":\"hello Tom\"}")));

        // The plugin, clicked on the page, lists the page's request under its host.
        plugin.onPluginClick(page.findViewById(android.R.id.content));
        Intent listIntent = shadowOf(page).getNextStartedActivity();
        CaptureNetActivity list = Robolectric.buildActivity(CaptureNetActivity.class, listIntent).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_net);
        // A RecyclerView creates its rows only during layout; without it getChildCount is 0.
        layout(rows);
        // A single row for the host, still collapsed.
        assertEquals(1, rows.getChildCount());
        assertEquals(host, text(rows.getChildAt(0), R.id.tv_title));
        // Expanding the host puts its request at position 1 once laid out again.
        rows.getChildAt(0).performClick();
        layout(rows);
        View request = rows.getChildAt(1);
        assertEquals("/greet?name=Tom", text(request, R.id.tv_content));
        assertEquals("GET", text(request, R.id.tv_method));

        // Its detail: the request and the response.
        request.findViewById(R.id.cv_btn).performClick();
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        NetWorkDetailActivity detail = Robolectric.buildActivity(NetWorkDetailActivity.class, detailIntent).setup().get();
        RecyclerView sections = detail.findViewById(R.id.rv_detail);
        layout(sections);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < sections.getChildCount(); i++) {
            View row = sections.getChildAt(i);
            // A section without a detail view gives "title: ". The indices checked are 1 URL, 2
            // method, 4 request headers, 5 parameters, 6 request body, 9 response headers and 10
            // response body.
            shown.add(text(row, R.id.tv_title) + ": " + (row.findViewById(R.id.tv_detail) == null ? "" : text(row, R.id.tv_detail)));
        }
        assertEquals("URL: " + host + "/greet?name=Tom", shown.get(1));
        assertEquals("Method: GET", shown.get(2));
        // The headers section holds other headers too, so only containment is checked.
        assertTrue(shown.get(4), shown.get(4).contains("Accept: application/json"));
        assertEquals("参数: name = Tom\n", shown.get(5));
        assertEquals("Body: <no request body...>\n", shown.get(6));
        assertTrue(shown.get(9), shown.get(9).contains("Content-type: application/json"));
        // The JSON response is shown reformatted, with four-space indentation.
        assertEquals("Body: {\n    \"greeting\":\"hello Tom\"\n}", shown.get(10));

        // The plugin's own screens are not taken for the page being inspected.
        plugin.onPluginClick(detail.findViewById(R.id.rv_detail));
        assertEquals(SCRNActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getStringExtra("activityName"));
    }

    @Test
    public void aFormPostIsListedWithEachParameterAsSent() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/form", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // Every page's records, from this request on.
        NetWorkPlugin plugin = NetWorkPlugin.getInstance(RuntimeEnvironment.getApplication());
        // Capture every page's requests, and drop records left by other tests, so this request is
        // the list's only host.
        plugin.setCaptureAll(true);
        plugin.clearData();
        // The plugin is itself an OkHttp interceptor. The call runs synchronously, so the record
        // exists once execute returns.
        new OkHttpClient.Builder().addInterceptor(plugin).build().newCall(new Request.Builder()
                .url("http://localhost:" + server.getAddress().getPort() + "/form")
                .post(new FormBody.Builder().add("sign", "YWI=").add("name", "Tom").build()).build()).execute().close();

        CaptureNetActivity list = Robolectric.buildActivity(CaptureNetActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_net);
        layout(rows);
        // Row 0 is the host; expanding it brings the request to row 1.
        rows.getChildAt(0).performClick();
        layout(rows);
        rows.getChildAt(1).findViewById(R.id.cv_btn).performClick();
        NetWorkDetailActivity detail = Robolectric.buildActivity(NetWorkDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        RecyclerView sections = detail.findViewById(R.id.rv_detail);
        layout(sections);
        // Section 5 lists the form fields in the order sent, one "name = value" per line.
        assertEquals("sign = YWI=\nname = Tom\n", text(sections.getChildAt(5), R.id.tv_detail));
        plugin.setCaptureAll(false);
    }

    /** The JavaScript side of the bridge: its modules record what native code sends them. */
    @SuppressWarnings("unchecked")
    private static <T> T jsSide(NetworkingModule networking, List<Object[]> events, Class<T> type) {
        // getNativeModule always yields the networking module, emit records its arguments, and
        // getJSModule yields another proxy. Any other method returns false for boolean, a proxy
        // for an interface type, and null otherwise.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            if (method.getName().equals("getNativeModule")) {
                return networking;
            } else if (method.getName().equals("emit")) {
                events.add(args);
                return null;
            } else if (method.getName().equals("getJSModule")) {
                return jsSide(networking, events, (Class<?>) args[0]);
            }
            Class<?> result = method.getReturnType();
            if (result == boolean.class) {
                return false;
            }
            return result.isInterface() ? jsSide(networking, events, result) : null;
        });
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * An exact 1080 x 5000 frame is tall enough for every row the tests inspect to be laid out as
     * a child.
     */
    private static void layout(ViewGroup view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 5000);
    }
}
