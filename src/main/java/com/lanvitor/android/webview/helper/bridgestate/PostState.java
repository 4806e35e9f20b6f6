/*
 * Sends data over a named bridge through Jockey and, if a callback is given, turns the reply into
 * the callback's declared type and passes it on in a Tower. process sends to whatever view is held
 * at that moment, so setWebView must be called first.
 */
package com.lanvitor.android.webview.helper.bridgestate;

import android.webkit.WebView;

import com.brirolio.Jockey;
import com.brirolio.JockeyCallback;
import com.lanvitor.android.webview.Tower;
import com.lanvitor.android.webview.helper.Callback;
import com.lanvitor.android.webview.helper.utils.InternalUtil;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONObject;

public class PostState<T, C> implements State {
    private String bridge;
    private T data;
    private Callback<C> callback;
    private WebView webView;

    public PostState(String bridge, T data, Callback<C> callback) {
        this.bridge = bridge;
        this.data = data;
        this.callback = callback;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    /**
     * Without a callback the send expects no reply; with one, the reply map arrives in the
     * JockeyCallback.
     */
    @Override
    public void process(Jockey jockey) {
        if (callback == null) {
            jockey.send(bridge, webView, data);
        } else {
            jockey.send(bridge, webView, data, new JockeyCallback() {
                @Override
                public void call(Map<Object, Object> map) {
                    Tower<C, Object> tower;
                    Type classType = callback.getClassType();
                    // Only an exact class match skips conversion: Callback<HashMap> with a HashMap
                    // reply passes the map as is, while Callback<Map<String,Object>> yields a
                    // ParameterizedType, never equal to a Class, so the reply goes through JSON
                    // text and Gson.
                    if (map.getClass() == classType) {
                        tower = new Tower(map);
                    } else {
                        String javaBeanString = new JSONObject(map).toString();
                        tower = new Tower(InternalUtil.getGson()
                                .fromJson(javaBeanString, classType));
                    }

                    callback.call(tower);
                }
            });
        }
    }
}
