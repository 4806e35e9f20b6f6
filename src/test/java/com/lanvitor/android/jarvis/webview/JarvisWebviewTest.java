package com.lanvitor.android.jarvis.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.lanvitor.android.jarvis.webview.bundle.manager.BundleManager;
import com.lanvitor.android.jarvis.webview.bundle.server.BundleHubServer;
import com.lanvitor.android.jarvis.webview.connectors.JarvisWebviewConfig;
import com.lanvitor.android.jarvis.webview.connectors.initiator.JarvisWebviewInitiator;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewActivity;
import com.lanvitor.android.jarvis.webview.core.widget.webview.JarvisWebview;
import com.lanvitor.android.jarvis.webview.navigation.AppBar;
import com.lanvitor.android.router.core.ActivityCallable;
import com.lanvitor.android.router.core.ActivityMethodInfo;
import com.lanvitor.android.router.core.BaseModule;
import com.lanvitor.android.router.core.MethodInfo;
import com.lanvitor.android.router.core.ParseInterceptor;
import com.lanvitor.android.router.core.RouteIntent;
import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.smartrefresh.layout.SmartRefreshLayout;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import retrofit2.Retrofit;

/**
 * The Jarvis container as a host would use it: JarvisWebviewConfig installed, JarvisWebviewActivity
 * started from its intent by a caller that waits for its answer (as a route does). The WebView runs
 * no JavaScript here, so the tests play the page through the bridge (jockey:// URLs) and the web
 * view's clients. The bundle hub is a replacement on this machine; its fixed address in
 * BundleManagerImpl is pointed at it by the shadow below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JarvisWebviewTest.ShadowRetrofitBuilder.class, instrumentedPackages = "retrofit2")
public class JarvisWebviewTest {

    /**
     * The groups are the event name, the numeric message id and the payload, matched at the end of
     * the evaluated script.
     */
    private static final Pattern TRIGGER = Pattern.compile("Jockey\\.trigger\\(\"([^\"]+)\", (\\d+), (.*)\\)$");
    /**
     * The one group is the whole argument of triggerCallback, which is a JSON string literal.
     */
    private static final Pattern ANSWER = Pattern.compile("Jockey\\.triggerCallback\\((.*)\\)$");

    /** Points the bundle hub's address at the replacement server. */
    @Implements(className = "retrofit2.Retrofit$Builder", isInAndroidSdk = false)
    public static class ShadowRetrofitBuilder {
        /**
         * Static because shadows are built by Robolectric. It is set for each test in setUp, and
         * while it is null every base URL passes through unchanged.
         */
        static String hub;
        @RealObject
        Retrofit.Builder real;

        @Implementation
        protected Retrofit.Builder baseUrl(String baseUrl) {
            // Only the fixed hub address is replaced; any other base URL is passed on as it is.
            return real.baseUrl(HttpUrl.get("https://bundle-hub.example/".equals(baseUrl) && hub != null ? hub : baseUrl));
        }
    }

    private Application app;
    private HttpServer server;
    private BundleHubServer hub;
    private String base;
    /**
     * Each test gets a new instance, so message ids run 1, 2, 3 within a test.
     */
    private int nextMessageId;
    private ActivityController<JarvisWebviewActivity> controller;
    /**
     * Every result the route caller receives, in the order it arrives.
     */
    private final List<Map<String, Object>> answers = new ArrayList<>();
    private final List<RouteIntent> routed = new ArrayList<>();
    /**
     * The interceptor records the intents and then proceeds with them unchanged, so routing still
     * happens while the tests watch it.
     */
    private final ParseInterceptor spy = chain -> {
        routed.addAll(Arrays.asList(chain.routeIntents()));
        return chain.proceed(chain.routeIntents());
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 takes a free port on the loopback interface.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Every path gets the same page title, with the requested path in the body; fetchTitle
            // reads the title back.
            byte[] body = ("<html><head><title>车辆详情</title></head><body>" + exchange.getRequestURI().getPath()
                    + "</body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
        hub = new BundleHubServer();
        // This must be set before install, since installing starts the bundle manager's calls to
        // the hub.
        ShadowRetrofitBuilder.hub = hub.url();
        // the bundle manager and app status are set up once a process: a new test is a new app
        setStatic("com.lanvitor.android.jarvis.webview.bundle.manager.BundleManager", "initialized", false);
        setStatic("com.lanvitor.android.jarvis.webview.bundle.manager.BundleManagerImpl", "isStartNetwork", false);
        setStatic("com.lanvitor.android.jarvis.webview.bundle.manager.BundleManagerImpl", "isEndNetwork", false);
        setStatic("com.lanvitor.android.jarvis.webview.bundle.manager.IndexHelper", "sOriginJarvisWebviewBundleIdx", null);
        setStatic("com.lanvitor.android.jarvis.webview.core.event.JarvisWebViewAppStatus", "isInit", false);
        // The interceptor is added for each test and removed in tearDown, so routed only holds
        // this test's intents.
        Router.addParseInterceptor(spy);
    }

    @After
    public void tearDown() {
        // The interceptor is removed before the servers stop, so a later test's routing does not
        // write into this instance's lists.
        Router.removeParseInterceptor(spy);
        server.stop(0);
        hub.stop();
    }

    private static void setStatic(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Token and cookie both use "tok-9", so a page on a localhost address gets the cookie
     * token=tok-9, and UserBridge answers with the same token.
     */
    private void install(boolean debug) {
        JarvisWebviewConfig.builder(app)
                .setAppName("auction")
                .debug(debug)
                .setUserToken(() -> "tok-9")
                .setCookie(new JarvisWebviewConfig.LazyCookieCallback() {
                    @Override
                    public List<String> getHostWhiteList() {
                        return Collections.singletonList(".localhost");
                    }

                    @Override
                    public Map<String, String> getCookies() {
                        return Collections.singletonMap("token", "tok-9");
                    }
                })
                .installDefault();
    }

    /** Starts the screen as a route does for a caller waiting for its answers. */
    private JarvisWebviewActivity open(String url, String bundleName, boolean refreshEnable) {
        // An anonymous module serves as the caller whose open method the route invokes.
        BaseModule caller = new BaseModule("h5Caller") { };
        ActivityMethodInfo open = new ActivityMethodInfo(caller, false, JarvisWebviewActivity.class, "open",
                new MethodInfo.ParamInfo("url", String.class, false));
        Map<String, Object> params = new HashMap<>();
        params.put("url", url);
        if (bundleName != null) {
            params.put("bundleName", bundleName);
        }
        params.put("refreshEnable", refreshEnable);
        // The callback collects each result the screen sends back. The started intent is then
        // taken from the application and built into the activity.
        new ActivityCallable(open, params).call(app, result -> answers.add(result));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The controller is kept for recreate and destroy, and a second open in the same test
        // replaces it.
        controller = Robolectric.buildActivity(JarvisWebviewActivity.class, intent).setup();
        return controller.get();
    }

    private static JarvisWebview webView(JarvisWebviewActivity activity) {
        return activity.getJarvisWebviewFragment().getWebView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 20 ms and runs the main looper each round, so posted work can finish. After 10 s
     * it fails with "timed out".
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idle();
        }
    }

    private int event(WebView webView, String type, String payloadJson) {
        int id = ++nextMessageId;
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "jockey://event/" + id + "?"
                + Uri.encode("{\"type\":\"" + type + "\",\"payload\":" + payloadJson + "}"));
        idle();
        return id;
    }

    /**
     * Only the last evaluated script is read, so the answer must be checked before another event
     * makes the WebView evaluate something else.
     */
    private static JSONObject answer(WebView webView, int id) throws Exception {
        Matcher m = ANSWER.matcher(shadowOf(webView).getLastEvaluatedJavascript());
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript(), m.find());
        // The argument is JSON inside a JSON string; Gson unwraps the string, and JSONObject then
        // parses what it held.
        JSONObject answer = new JSONObject(new Gson().fromJson(m.group(1), String.class));
        assertEquals(String.valueOf(id), answer.getString("messageId"));
        return answer;
    }

    private static int sent(WebView webView, String event) {
        Matcher m = TRIGGER.matcher(shadowOf(webView).getLastEvaluatedJavascript());
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript(), m.find());
        assertEquals(event, m.group(1));
        return Integer.parseInt(m.group(2));
    }

    /** The texts of the bar: lead buttons, title, tail buttons. */
    private static List<String> bar(Activity activity) {
        // The bar's first child is the row holding the lead buttons, the title and the tail
        // buttons. A group adds each of its texts and then "|", and a single view adds its text
        // and "|". For example: 返回, |, 车辆详情, |, 更多, |.
        ViewGroup row = (ViewGroup) ((AppBar) activity.findViewById(R.id.jarvis_title)).getChildAt(0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof ViewGroup) {
                ViewGroup side = (ViewGroup) row.getChildAt(i);
                for (int j = 0; j < side.getChildCount(); j++) {
                    texts.add(((TextView) side.getChildAt(j)).getText().toString());
                }
                texts.add("|");
            } else {
                texts.add(((TextView) row.getChildAt(i)).getText().toString());
                texts.add("|");
            }
        }
        return texts;
    }

    private static String fetchTitle(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            String html = read(in);
            // 7 is the length of "<title>", so the substring starts right after the opening tag.
            return html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // The bytes are decoded as UTF-8 only after the whole stream has been read, so a
        // multi-byte character split across two reads is still kept whole.
        return out.toString("UTF-8");
    }

    @Test
    public void opensThePageWithTheConfiguredBarAndPullToRefresh() throws Exception {
        install(true);
        String url = base + "/car.html";
        JarvisWebviewActivity activity = open(url, null, true);
        JarvisWebview webView = webView(activity);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // localhost matches the white list, so the configured token cookie is set before the page
        // loads.
        assertEquals("token=tok-9", CookieManager.getInstance().getCookie(url));

        // the page loads: the bar shows its title, with the config's colours and buttons
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, fetchTitle(url));
        assertEquals(Arrays.asList("返回", "|", "车辆详情", "|", "更多", "|"), bar(activity));
        // The bar's background is the config's colour, #2D7FF9.
        assertEquals(Color.parseColor("#2D7FF9"), ((ColorDrawable) activity.findViewById(R.id.jarvis_title).getBackground()).getColor());

        // pulling down reloads the page
        SmartRefreshLayout refresh = activity.findViewById(R.id.refresh_jarvis);
        // autoRefresh returns true while refreshing is enabled, and the refresh leads to exactly
        // one WebView reload.
        assertTrue(refresh.autoRefresh());
        idle();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // the bar's back button: no page history, so the screen closes
        ViewGroup row = (ViewGroup) ((AppBar) activity.findViewById(R.id.jarvis_title)).getChildAt(0);
        ((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
        // The back button is the first view in the lead group; with no page history, it finishes
        // the screen.
        assertTrue(activity.isFinishing());

        // a host outside the cookie white list gets no cookie
        String other = "http://127.0.0.1:" + server.getAddress().getPort() + "/other.html";
        open(other, null, false);
        assertNull(CookieManager.getInstance().getCookie(other));
    }

    @Test
    public void eachBridgeAnswersThePage() throws Exception {
        install(true);
        JarvisWebviewActivity activity = open(base + "/car.html", null, true);
        JarvisWebview webView = webView(activity);

        event(webView, "JarvisChangeWebViewTitle", "{\"text\":\"订单\"}");
        // Index 2 of bar() is the title slot when there is a single lead button.
        assertEquals("订单", bar(activity).get(2));

        JSONObject user = answer(webView, event(webView, "UserBridge", "{}")).getJSONObject("data");
        assertEquals("tok-9", user.getString("userToken"));

        JSONObject version = answer(webView, event(webView, "JockeyVersionBridge", "{}")).getJSONObject("data");
        assertEquals("android", version.getString("platform"));

        int alert = event(webView, "AlertBridge", "{\"title\":\"提示\",\"message\":\"确定出价？\",\"cancel\":\"取消\",\"other\":\"确定\"}");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is the "other" choice, and it is answered to the page as action 1.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, answer(webView, alert).getJSONObject("data").getInt("action"));

        JSONObject copied = answer(webView, event(webView, "moduleHandler",
                "{\"protocol\":\"lanvitor://open/wirelessCopy\",\"data\":{\"content\":\"VIN123\"}}")).getJSONObject("data");
        // The copy module answers with result "0", and the content is placed on the system
        // clipboard.
        assertEquals("0", copied.getString("result"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("VIN123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // control web view: a share button, then no back button
        event(webView, "ControlWebVCBridge", "{\"action\":\"ShowShare\"}");
        event(webView, "ControlWebVCBridge", "{\"action\":\"hideBack\"}");
        // hideBack leaves the lead group empty, which shows as a bare "|", and ShowShare adds its
        // button after the tail's existing one.
        assertEquals(Arrays.asList("|", "订单", "|", "更多", "分享", "|"), bar(activity));

        // refresh off: pulling down no longer refreshes
        event(webView, "JarvisSetRefreshEnable", "{\"show\":false}");
        // Once the page turns refreshing off, autoRefresh returns false.
        assertFalse(((SmartRefreshLayout) activity.findViewById(R.id.refresh_jarvis)).autoRefresh());

        // GPS and share go to their router modules with the page's data
        routed.clear();
        // routed was cleared just before, so each bridge's intent is found by its position: GPS
        // first, then share.
        event(webView, "GPSBridge", "{}");
        event(webView, "H5SingleShareBridge", "{\"sharetype\":1,\"platform\":2,\"shareText\":\"好车\"}");
        assertEquals("GPSBridge", routed.get(0).getModuleName());
        assertEquals("H5SingleShareBridge", routed.get(1).getModuleName());
        assertEquals("shareText", routed.get(1).getMethodName());
        // The share's platform comes through the router as the page's number 2.
        assertEquals(2, routed.get(1).getParams().get("platform"));

        // the page says it speaks the bridge: back asks it first, and it keeps the page
        event(webView, "JockeyExistBridge", "{}");
        // Because the page said it speaks the bridge, back is first sent to the page as
        // GoBackEvent instead of closing the screen. The reply goback 0 keeps the page open.
        activity.getJarvisWebviewFragment().backPressed();
        int goBack = sent(webView, "GoBackEvent");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "jockey://callback/" + goBack + "?" + Uri.encode("{\"goback\":0}"));
        idle();
        assertFalse(activity.isFinishing());

        // a bridge nobody registered is answered with no data
        assertTrue(answer(webView, event(webView, "NoSuchBridge", "{}")).isNull("data"));
    }

    @Test
    public void bundleIsInstalledFromTheAssetsUpdatedFromTheHubAndServed() throws Exception {
        // The hub has 1.1.0 before install, so the update at startup finds it. The app first
        // reports the 1.0.0 it installed from its assets.
        hub.publish("carlist", "1.1.0", "prod", Collections.singletonMap("index.html", "<html>carlist 1.1.0</html>"));
        install(false);
        // Waits until the bundle index shows carlist at version 1.1.0.
        waitFor(() -> BundleManager.getJarvisIdx().h5.get("carlist") != null
                && "1.1.0".equals(BundleManager.getJarvisIdx().h5.get("carlist").curVersion));
        assertEquals("1.0.0", hub.reported.get("carlist").get("version"));

        JarvisWebviewActivity activity = open(base + "/carlist/index.html", "carlist", false);
        JarvisWebview webView = webView(activity);
        idle();
        String local = "http://carlist.bundle.local-h5.example/index.html";
        // A page of an installed bundle is loaded from the bundle's local address, not from the
        // URL it was opened with.
        assertEquals(local, shadowOf(webView).getLastLoadedUrl());
        WebResourceResponse page = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, local);
        // A request to the local address is intercepted and served from the bundle's files, which
        // here are the 1.1.0 ones from the hub.
        assertEquals("<html>carlist 1.1.0</html>", read(page.getData()));

        // a bundle nobody installed: the page loads from its own address
        JarvisWebviewActivity other = open(base + "/orders.html", "orders", false);
        idle();
        // orders was never installed, so the page falls back to its own address.
        assertEquals(base + "/orders.html", shadowOf(webView(other)).getLastLoadedUrl());
    }

    @Test
    public void pageStatusAndTrackingReachTheRouter() throws Exception {
        install(true);
        String url = base + "/car.html";
        JarvisWebviewActivity activity = open(url, null, false);
        JarvisWebview webView = webView(activity);
        RouteIntent tracking = null;
        // The loop has no break, so the last matching tracking intent is kept. If there is none,
        // tracking stays null and the next line throws.
        for (RouteIntent intent : routed) {
            if ("DataEmbedding".equals(intent.getModuleName()) && "JARVIS_WEBVIEW".equals(intent.getParams().get("typeId"))) {
                tracking = intent;
            }
        }
        assertEquals("open", tracking.getMethodName());
        // The vals parameter is a JSON string that carries the opened URL.
        assertEquals(url, new JSONObject((String) tracking.getParams().get("vals")).getString("url"));

        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        webView.loadUrl(url);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        // an image of the page that fails is no failure of the page
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", base + "/missing.png");
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
        // Destroying the screen sends pageCycle dealloc. The five answers show start, success,
        // start, fail and dealloc, with nothing sent for the image.
        controller.pause().stop().destroy();
        assertEquals("start", answers.get(0).get("pageStatus"));
        assertEquals("success", answers.get(1).get("pageStatus"));
        assertEquals("start", answers.get(2).get("pageStatus"));
        assertEquals("fail", answers.get(3).get("pageStatus"));
        assertEquals("dealloc", answers.get(4).get("pageCycle"));
        assertEquals(5, answers.size());
    }

    @Test
    public void backLeavesAPageOpenedWithoutThePopGesture() {
        install(true);
        // The screen is opened through the initiator without the router, so no caller waits for
        // its answers.
        JarvisWebviewInitiator.JarvisActivityPage.openJarvisWebviewActivity(app, -1, base + "/car.html", null, null,
                false, null, false, null, false, null);
        JarvisWebviewActivity activity = Robolectric.buildActivity(JarvisWebviewActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        activity.onBackPressed();
        // Back finishes the screen at once; there is no page history and no bridge to ask.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aButtonWithAnEmptySizeIsStillShown() {
        install(true);
        JarvisWebviewActivity activity = open(base + "/car.html", null, false);
        // A tail button whose size is an empty string still appears in the bar.
        event(webView(activity), "updateButton", "{\"mode\":\"tailMode\",\"size\":\"\",\"btn\":[{\"title\":\"收藏\",\"position\":\"1\"}]}");
        assertTrue(bar(activity).contains("收藏"));
    }

    @Test
    public void aRecreatedScreenKeepsOneWebView() {
        install(true);
        open(base + "/car.html", null, false);
        JarvisWebviewActivity activity = controller.recreate().get();
        // After recreation the fragment manager holds exactly one fragment, and its WebView has
        // the same URL loaded.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(base + "/car.html", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void aFailedDownloadKeepsThePage() throws Exception {
        install(true);
        JarvisWebviewActivity activity = open("file:///android_asset/shop/index.html", null, false);
        // The download is pointed at a loopback URL where it fails.
        event(webView(activity), "DownLoadH5Handler", "{\"url\":\"http://127.0.0.1:1/shop.zip\"}");
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is shown while the download runs, and the wait ends once it is
        // dismissed. After that, the asset page is still the last URL loaded.
        waitFor(() -> !progress.isShowing());
        assertEquals("file:///android_asset/shop/index.html", shadowOf(webView(activity)).getLastLoadedUrl());
    }
}
