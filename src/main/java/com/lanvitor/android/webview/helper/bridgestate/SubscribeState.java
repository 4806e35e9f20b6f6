/*
 * Registers a handler for a named bridge event. Each incoming payload is converted to the
 * callback's declared type and delivered in a Tower, together with the completion listener that
 * Jockey supplies.
 */
package com.lanvitor.android.webview.helper.bridgestate;

import com.brirolio.Jockey;
import com.brirolio.JockeyHandler;
import com.lanvitor.android.webview.Tower;
import com.lanvitor.android.webview.helper.Callback;
import com.lanvitor.android.webview.helper.utils.InternalUtil;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONObject;

public class SubscribeState<T> implements State {
    private String bridge;
    private Callback<T> callback;

    public SubscribeState(String bridge, Callback<T> callback) {
        this.bridge = bridge;
        this.callback = callback;
    }

    @Override
    public void process(Jockey jockey) {
        jockey.on(bridge, new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> map, OnCompletedListener onCompletedListener) {
                Tower<T, Object> tower;
                Type classType = callback.getClassType();
                // Same conversion as in PostState: an exact class match passes the map through,
                // and any other type round-trips from JSONObject text into Gson.
                if (map.getClass() == classType) {
                    // The completion listener is handed to the Tower along with the payload.
                    tower = new Tower(map, onCompletedListener);
                } else {
                    String javaBeanString = new JSONObject(map).toString();
                    tower = new Tower(InternalUtil.getGson()
                            .fromJson(javaBeanString, classType), onCompletedListener);
                }

                callback.call(tower);
            }
        });
    }
}
