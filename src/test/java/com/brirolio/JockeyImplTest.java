package com.brirolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The bridge's rules that the Tower events rest on: handlers are bound lazily once, an event with
 * several handlers is answered once, and each page answer reaches its own callback once.
 */
@RunWith(RobolectricTestRunner.class)
public class JockeyImplTest {

    /**
     * Feeds the url to the WebViewClient that Jockey installed, as a page navigating to it would.
     */
    private static void load(WebView webView, String url) {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private static String event(int id, String type) {
        return "jockey://event/" + id + "?" + Uri.encode("{\"type\":\"" + type + "\",\"payload\":{\"n\":" + id + "}}");
    }

    @Test
    public void handlersAreBoundOnceAndAnswerOnce() {
        final WebView webView = new WebView(RuntimeEnvironment.getApplication());
        final Jockey jockey = JockeyImpl.getDefault();
        jockey.configure(webView);
        final List<String> seen = new ArrayList<>();
        final JockeyHandler.OnCompletedListener[] later = new JockeyHandler.OnCompletedListener[1];
        jockey.setOnInterceptEventListener(event -> {
            seen.add("intercept " + event);
            jockey.on(event, new JockeyHandler() {
                @Override protected void doPerform(Map<Object, Object> payload, OnCompletedListener listener) {
                    seen.add("first " + payload.get("n"));
                    listener.onCompleted("{\"a\":1}");
                }
            }, new JockeyHandler() {
                @Override protected void doPerform(Map<Object, Object> payload, OnCompletedListener listener) {
                    later[0] = listener;
                }
            });
            return true;
        });

        load(webView, event(1, "Ping"));
        // n is read back as a Double, hence 1.0.
        assertEquals("[intercept Ping, first 1.0]", seen.toString());
        // Nothing reaches the page while the second handler is still pending.
        assertEquals(null, shadowOf(webView).getLastEvaluatedJavascript());
        later[0].onCompleted("{\"b\":2}");
        // A second completion from the same listener is ignored. The page keeps the b:2 answer.
        later[0].onCompleted("{\"b\":3}");
        // The page gets the data of the handler that completed last, under messageId 1.
        assertEquals("Jockey && Jockey.triggerCallback(\"{\\\"data\\\":{\\\"b\\\":2},\\\"messageId\\\":\\\"1\\\"}\")",
                shadowOf(webView).getLastEvaluatedJavascript());

        load(webView, event(2, "Ping"));
        // The type is not intercepted again. The handlers bound the first time run directly.
        assertEquals("[intercept Ping, first 1.0, first 2.0]", seen.toString());

        final List<Object> answers = new ArrayList<>();
        jockey.send("Ask", webView, data -> answers.add(data.get("x")));
        // The first message sent gets id 0, which the callback urls below answer.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("Jockey && Jockey.trigger(\"Ask\", 0, null)"));
        // A callback for an id with no pending send reaches no listener.
        load(webView, "jockey://callback/5?" + Uri.encode("{\"x\":\"other\"}"));
        load(webView, "jockey://callback/0?" + Uri.encode("{\"x\":\"yes\"}"));
        // A repeated callback for id 0 is dropped after the first delivery.
        load(webView, "jockey://callback/0?" + Uri.encode("{\"x\":\"again\"}"));
        assertEquals("[yes]", answers.toString());
    }
}
