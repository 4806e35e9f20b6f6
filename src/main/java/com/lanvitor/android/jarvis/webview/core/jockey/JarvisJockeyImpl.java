/*
 * Extends the Jockey bridge so native code sends messages to the page as javascript URLs and
 * answers the page's calls with callbacks. send numbers each message from a per-instance counter
 * and stores the callback under that number. triggerCallbackOnWebView returns a result either as
 * raw JSON or, when encoding is on, wrapped.
 */
package com.lanvitor.android.jarvis.webview.core.jockey;

import android.util.Base64;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.brirolio.JockeyCallback;
import com.brirolio.JockeyImpl;
import com.brirolio.util.JockeyUtil;
import com.lanvitor.android.jarvis.webview.util.GsonUtil;

import java.net.URLEncoder;

public class JarvisJockeyImpl extends JockeyImpl {
    private int messageCount = 0;
    private Gson gson = GsonUtil.getGson();
    private boolean isEncodeData = false;

    /**
     * 是否编码Data
     *
     * @param encodeData 是否开启编码
     */
    public void setEncodeData(boolean encodeData) {
        isEncodeData = encodeData;
    }

    @Override
    public void send(String messageName, WebView webView, Object data, JockeyCallback callback) {
        // Ids run 0, 1, 2 per instance, with or without a callback. With count 3, send("ping",
        // view, a map holding a=1, cb) stores cb under 3 and loads javascript:Jockey &&
        // Jockey.trigger("ping", 3, {"a":1}).
        int messageId = messageCount;

        if (callback != null) {
            add(messageId, callback);
        }

        if (data != null) {
            data = gson.toJson(data);
        }

        String javascriptCommand = String.format("javascript:Jockey && Jockey.trigger(\"%s\", %d, %s)", messageName, messageId, data);
        JockeyUtil.d("发送-->Bridge: " + messageName);
        webView.loadUrl(javascriptCommand);

        messageCount++;
    }


    @Override
    public void triggerCallbackOnWebView(WebView webView, int messageId, String data) {
        try {
            String javascriptCommand;
            if (!isEncodeData || data == null) {
                javascriptCommand = String.format("javascript:Jockey && Jockey.triggerCallback('{\"data\":%s,\"messageId\":\"%d\"}')", data, messageId);
            } else {
                // URL-encodes data as UTF-8, Base64-encodes those bytes, and flags the payload
                // with encode true.
                javascriptCommand = String.format("javascript:Jockey && Jockey.triggerCallback('{\"data\":\"%s\",\"messageId\":\"%d\",\"encode\":true}')",
                        Base64.encodeToString(URLEncoder.encode(data, "UTF-8").getBytes(), Base64.DEFAULT),
                        messageId);
            }
            webView.loadUrl(javascriptCommand);
        } catch (Exception e) {
        }
    }
}
