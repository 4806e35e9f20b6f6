package com.lanvitor.android.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanvitor.android.router.core.Callable;
import com.lanvitor.android.router.core.ParseInterceptor;
import com.lanvitor.android.router.core.RouteIntent;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.sdkbase.AccountInfo;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.webview.NetworkNotifier;
import com.lanvitor.android.webview.TowerConfig;
import com.lanvitor.android.webview.TowerFragment;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The Tower web view as the app opens it (route webv, loadH5). The WebView runs no JavaScript here,
 * so the tests play the page: they load jockey:// URLs into the bridge and read what native sends
 * back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class TowerActivityTest {

    /**
     * Captures the event name, the numeric message id and the raw payload. The pattern is anchored
     * at the end, so it matches only a trigger that ends the script.
     */
    private static final Pattern TRIGGER = Pattern.compile("Jockey\\.trigger\\(\"([^\"]+)\", (\\d+), (.*)\\)$");
    /**
     * Group 1 is a quoted JSON string literal, which answer() unquotes before parsing.
     */
    private static final Pattern ANSWER = Pattern.compile("Jockey\\.triggerCallback\\((.*)\\)$");

    private Application app;
    private HttpServer server;
    private String base;
    /**
     * JUnit makes a new instance for each test, so message ids restart at 1 in every test.
     */
    private int nextMessageId;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        final Map<String, Object> extras = new HashMap<>();
        extras.put("nickName", "Ann");
        extras.put("resources", Arrays.asList("car-list"));
        // The values the page events read back: token, seller, shop, phone and the extras.
        Sdk.init(app, BuildType.DEV, () -> new AccountInfo("u7", "tok-1", "shop9", "13800000000", extras));

        // Port 0 takes a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // "/shop.zip" is served as a zip holding folder "shop"; any other path gets an HTML
            // page titled with the path.
            byte[] body = path.endsWith(".zip") ? zip(path.substring(1, path.length() - 4))
                    : ("<html><head><title>" + path + "</title></head></html>").getBytes(StandardCharsets.UTF_8);
            // A 404 is sent with length -1, which means no body.
            int status = path.startsWith("/missing") ? 404 : 200;
            exchange.sendResponseHeaders(status, status == 404 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (status == 200) out.write(body);
            }
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** A zip with one folder named after the request, holding an index page. */
    private static byte[] zip(String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name + "/"));
            zip.putNextEntry(new ZipEntry(name + "/index.html"));
            zip.write(("<html>" + name + "</html>").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private TowerActivity open(String url, String title) {
        // The url and title are encoded, so characters in the url cannot split the route's query.
        Router.start(app, "lanvitor://open/webv?url=" + Uri.encode(url) + "&title=" + Uri.encode(title));
        // Router.start only records the intent; the activity is built from it here.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(TowerActivity.class, intent).setup().get();
    }

    private static TowerFragment fragment(TowerActivity activity) {
        return (TowerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.tower_fragment);
    }

    private static WebView webView(TowerActivity activity) {
        return fragment(activity).getWebView(activity);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void load(WebView webView, String url) {
        // No JavaScript runs, so jockey URLs are fed straight to the client. The idle then runs
        // whatever the bridge posted.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        idle();
    }

    /** The page sends an event; returns its message id. */
    private int event(WebView webView, String type, String payloadJson) {
        // Pre-increment, so the first event of a test gets id 1.
        int id = ++nextMessageId;
        load(webView, "jockey://event/" + id + "?"
                + Uri.encode("{\"type\":\"" + type + "\",\"payload\":" + payloadJson + "}"));
        return id;
    }

    /** What native answered the page's last event: {"data":..,"messageId":".."}. */
    private static JSONObject answer(WebView webView, int id) throws Exception {
        // Only the last evaluated script is checked, so an answer must be read before anything
        // else is evaluated on this view.
        Matcher m = ANSWER.matcher(shadowOf(webView).getLastEvaluatedJavascript());
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript(), m.find());
        // Gson turns the string literal into the JSON text it holds.
        JSONObject answer = new JSONObject(new Gson().fromJson(m.group(1), String.class));
        assertEquals(String.valueOf(id), answer.getString("messageId"));
        return answer;
    }

    /** The event native sent last to the page: its message id, after checking its name. */
    private static int sent(WebView webView, String event) {
        Matcher m = TRIGGER.matcher(shadowOf(webView).getLastEvaluatedJavascript());
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript(), m.find());
        assertEquals(event, m.group(1));
        // The id is what reply() must send back for this event.
        return Integer.parseInt(m.group(2));
    }

    private static String sentPayload(WebView webView) {
        Matcher m = TRIGGER.matcher(shadowOf(webView).getLastEvaluatedJavascript());
        assertTrue(m.find());
        return m.group(3);
    }

    private static void reply(WebView webView, int messageId, String json) {
        load(webView, "jockey://callback/" + messageId + "?" + Uri.encode(json));
    }

    private static String title(TowerActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void routeWebvOpensTheTitledPage() {
        TowerActivity activity = open(base + "/page.html", "车辆详情");

        assertEquals("车辆详情", title(activity));
        assertEquals(base + "/page.html", shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_back).getVisibility());

        // the url is required: without it the route opens nothing
        assertEquals(-1, Router.start(app, "lanvitor://open/webv?title=x"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pageEventsAreAnswered() throws Exception {
        WebView webView = webView(open(base + "/page.html", "t"));

        JSONObject session = answer(webView, event(webView, "getData", "{}")).getJSONObject("data");
        assertEquals("tok-1", session.getString("token"));
        assertEquals("u7", session.getString("sellerId"));
        assertEquals("shop9", session.getString("reportId"));
        assertEquals("Ann", session.getString("nickName"));
        assertEquals("http://h5.example", session.getString("serverUrl"));
        // The "car-list" entry in the resources extra comes back as car_list "1".
        assertEquals("1", session.getString("car_list"));

        JSONObject user = answer(webView, event(webView, "UserBridge", "{}")).getJSONObject("data");
        assertEquals("tok-1", user.getString("userToken"));
        assertEquals("13800000000", user.getString("userPhone"));
        assertEquals("shop9", user.getString("storeId"));

        JSONObject version = answer(webView, event(webView, "JockeyVersionBridge", "{}")).getJSONObject("data");
        assertEquals("1", version.getString("H5JockeyVersion"));
        assertEquals("android", version.getString("platform"));

        JSONObject copied = answer(webView, event(webView, "moduleHandler",
                "{\"protocol\":\"lanvitor://open/wirelessCopy\",\"data\":{\"content\":\"VIN123\"}}")).getJSONObject("data");
        assertEquals("0", copied.getString("result"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("VIN123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // an event that nothing handles is answered with no data
        assertTrue(answer(webView, event(webView, "NoSuchBridge", "{}")).isNull("data"));
    }

    @Test
    public void pageOpensOtherPages() throws Exception {
        TowerActivity activity = open(base + "/page.html", "t");
        WebView webView = webView(activity);

        event(webView, "loadH5", "{\"url\":\"" + base + "/second.html\",\"title\":\"第二页\"}");
        Intent second = shadowOf(app).getNextStartedActivity();
        assertEquals(TowerActivity.class.getName(), second.getComponent().getClassName());
        assertEquals(base + "/second.html", second.getStringExtra("url"));
        assertEquals("第二页", second.getStringExtra("title"));

        event(webView, "OpenVCBridge", "{\"protocol\":\"lanvitor://open/webv\",\"data\":{\"url\":\"" + base + "/third.html\"}}");
        // loadH5 started from the application, but the later routes start from the activity, so
        // their intents are read from the activity's shadow.
        Intent third = shadowOf(activity).getNextStartedActivity();
        assertEquals(TowerActivity.class.getName(), third.getComponent().getClassName());
        assertEquals(base + "/third.html", third.getStringExtra("url"));

        event(webView, "moduleHandler", "{\"protocol\":\"lanvitor://open/systemUrl\",\"data\":{\"url\":\"" + base + "/b.html\"}}");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(base + "/b.html", browser.getDataString());

        // a pushed page gets the data, and its answer comes back to the page that pushed it
        int push = event(webView, "PushWebVCBridge", "{\"url\":\"" + base + "/pushed.html\",\"data\":{\"car\":\"c1\"}}");
        Intent pushed = shadowOf(activity).getNextStartedActivity();
        TowerActivity pushedActivity = Robolectric.buildActivity(TowerActivity.class, pushed).setup().get();
        WebView secondView = webView(pushedActivity);
        assertEquals(base + "/pushed.html", shadowOf(secondView).getLastLoadedUrl());
        assertEquals("c1", answer(secondView, event(secondView, "GetWebVCDataBridge", "{}")).getJSONObject("data").getString("car"));
        event(secondView, "TriggleWebVCCallbackBridge", "{\"picked\":\"red\"}");
        // The result is not delivered automatically; the pushed page's result is handed to its
        // opener by hand.
        shadowOf(activity).receiveResult(pushed, shadowOf(pushedActivity).getResultCode(), shadowOf(pushedActivity).getResultIntent());
        idle();
        // The answer to the push event arrives only after that result is received.
        assertEquals("red", answer(webView, push).getJSONObject("data").getString("picked"));
    }

    @Test
    public void shareAsksThePageAndRoutesToShareHandler() {
        WebView webView = webView(open(base + "/page.html", "t"));
        final List<RouteIntent> routed = new ArrayList<>();
        // Records each route intent and lets it through unchanged.
        ParseInterceptor spy = chain -> {
            routed.addAll(Arrays.asList(chain.routeIntents()));
            return chain.proceed(chain.routeIntents());
        };
        Router.addParseInterceptor(spy);
        try {
            event(webView, "H5ShareBridge", "{}");
            int ask = sent(webView, "shareBridge");
            reply(webView, ask, "{\"title\":\"好车\",\"url\":\"" + base + "/car\",\"carNum\":2}");

            // Exactly one shareHandler route, and it must be the first one routed.
            assertEquals(1L, routed.stream().filter(i -> "shareHandler".equals(i.getModuleName())).count());
            assertEquals("shareHandler", routed.get(0).getModuleName());
            assertEquals("open", routed.get(0).getMethodName());
            Map<String, Object> params = routed.get(0).getParams();
            assertEquals("好车", params.get("title"));
            assertEquals(base + "/car", params.get("url"));
            // carNum stays an Integer, and content defaults to the empty string.
            assertEquals(2, params.get("carNum"));
            assertEquals("", params.get("content"));
        } finally {
            // Removed even when an assertion fails, so the spy cannot see other tests' routes.
            Router.removeParseInterceptor(spy);
        }
    }

    @Test
    public void dialogTitleAndBackBridges() throws Exception {
        TowerActivity activity = open(base + "/page.html", "t");
        WebView webView = webView(activity);

        event(webView, "AlertBridge", "{\"title\":\"提示\",\"message\":\"确定删除?\",\"other\":\"删除\",\"cancel\":\"取消\"}");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确定删除?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("删除", dialog.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("取消", dialog.getButton(Dialog.BUTTON_NEGATIVE).getText().toString());

        event(webView, "SetWebViewTitle", "{\"title\":\"新标题\"}");
        assertEquals("新标题", title(activity));

        // a page with the bridge decides about back: 0 stays, 1 goes back
        answer(webView, event(webView, "JockeyExistBridge", "{}"));
        activity.onBackPressed();
        reply(webView, sent(webView, "GoBackEvent"), "{\"goback\":0}");
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        reply(webView, sent(webView, "GoBackEvent"), "{\"goback\":1}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreMenuListsThePageItemsAndRefresh() throws Exception {
        TowerActivity activity = open(base + "/page.html", "t");
        WebView webView = webView(activity);

        View more = activity.findViewById(R.id.ll_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        idle();
        // The page answers RightBarEvent first, and only then is it asked for its items.
        reply(webView, sent(webView, "RightBarEvent"), "{\"native\":1}");
        reply(webView, sent(webView, "moreInfoBridge"),
                "{\"items\":[{\"id\":\"7\",\"text\":\"在浏览器打开\"},{\"id\":8,\"text\":\"分享\"}]}");

        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView down = popup.getContentView().findViewById(com.lanvitor.android.webview.R.id.recy_down);
        // The popup's list has no children until it is measured and laid out, so getChildAt would
        // return null.
        down.measure(0, 0);
        down.layout(0, 0, 2000, 300);
        // Three rows: the two page items and the refresh item.
        assertEquals(3, down.getAdapter().getItemCount());
        TextView first = down.getChildAt(0).findViewById(com.lanvitor.android.webview.R.id.tv);
        assertEquals("在浏览器打开", first.getText().toString());

        // a page item goes back to the page with its id
        down.getChildAt(0).performClick();
        idle();
        sent(webView, "moreActionBridge");
        // The item id "7" was sent as a string and comes back as the number 7.
        assertEquals(7, new JSONObject(sentPayload(webView)).getInt("id"));
        assertFalse(popup.isShowing());

        // the refresh item reloads the page
        more.performClick();
        idle();
        // The list is laid out again after the menu reopens.
        down.measure(0, 0);
        down.layout(0, 0, 2000, 300);
        TextView last = down.getChildAt(down.getChildCount() - 1).findViewById(com.lanvitor.android.webview.R.id.tv);
        assertEquals("刷新", last.getText().toString());
        down.getChildAt(down.getChildCount() - 1).performClick();
        // Refresh is the last row and reloads instead of sending the page an event.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void downloadedH5IsUnzippedAndLoaded() throws Exception {
        TowerActivity activity = open("file:///android_asset/shop/index.html", "t");
        WebView webView = webView(activity);

        event(webView, "DownLoadH5Handler", "{\"url\":\"" + base + "/shop.zip\"}");
        String local = "file://" + app.getFilesDir().getAbsolutePath() + "/shop/index.html";
        // The download runs off the main thread. This polls for up to 200 × 20 ms = 4 s and idles
        // the looper each round, so the posted load can run.
        for (int i = 0; i < 200 && !local.equals(shadowOf(webView).getLastLoadedUrl()); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(local, shadowOf(webView).getLastLoadedUrl());
        assertEquals("<html>shop</html>", new String(Files.readAllBytes(
                new File(app.getFilesDir(), "shop/index.html").toPath()), StandardCharsets.UTF_8));
        // A successful download sets the local_h5 flag.
        assertTrue(app.getSharedPreferences("tower", Context.MODE_PRIVATE).getBoolean("local_h5", false));

        // without a network nothing is fetched
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        event(webView, "DownLoadH5Handler", "{\"url\":\"" + base + "/other.zip\"}");
        assertEquals("无法连接网络!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDownloadKeepsThePage() throws Exception {
        TowerActivity activity = open("file:///android_asset/shop/index.html", "t");
        WebView webView = webView(activity);

        event(webView, "DownLoadH5Handler", "{\"url\":\"" + base + "/missing.zip\"}");
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls the same way until the progress dialog closes.
        for (int i = 0; i < 200 && progress.isShowing(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertFalse(progress.isShowing());
        // A 404 keeps the asset page loaded and leaves local_h5 unset.
        assertEquals("file:///android_asset/shop/index.html", shadowOf(webView).getLastLoadedUrl());
        assertFalse(app.getSharedPreferences("tower", Context.MODE_PRIVATE).getBoolean("local_h5", false));
    }

    @Test
    public void pageNetworkRecordsReachTheRegisteredListener() {
        WebView webView = webView(open(base + "/page.html", "t"));
        final List<NetworkNotifier.Network> records = new ArrayList<>();
        NetworkNotifier.OnNetworkNotifyListener listener = records::add;
        TowerConfig.getDefault().addNetworkNotifyListener(listener);
        try {
            event(webView, "WebNetworkNotify", "{\"request\":{\"url\":\"" + base + "/api\",\"method\":\"POST\","
                    + "\"header\":{\"X-Id\":\"9\"},\"body\":\"a=1\"},\"response\":{\"statusCode\":200,\"body\":\"ok\"},"
                    + "\"extra\":{\"startDate\":1000,\"duration\":250}}");
            // a record without a response keeps the empty defaults
            event(webView, "WebNetworkNotify", "{\"request\":{\"url\":\"" + base + "/x\",\"method\":\"GET\"}}");
        } finally {
            // Removed even on failure, so the listener does not outlive the test.
            TowerConfig.getDefault().removeNetworkNotifyListener(listener);
        }

        assertEquals(2, records.size());
        NetworkNotifier.Network first = records.get(0);
        assertEquals(base + "/api", first.request.url);
        assertEquals("POST", first.request.method);
        assertEquals("9", first.request.header.get("X-Id"));
        assertEquals(200, first.response.statusCode);
        assertEquals("ok", first.response.body);
        // 1000 + 250 = 1250, so both startDate and duration must have been parsed.
        assertEquals(1250, first.extra.startDate + first.extra.duration);
        // A record without a response gets statusCode -1 and a non-null header map.
        assertEquals(-1, records.get(1).response.statusCode);
        assertNotNull(records.get(1).response.header);
    }
}
