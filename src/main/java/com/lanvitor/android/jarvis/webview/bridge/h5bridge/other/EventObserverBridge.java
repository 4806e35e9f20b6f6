package com.lanvitor.android.jarvis.webview.bridge.h5bridge.other;

import com.lanvitor.android.jarvis.webview.bridge.JarvisWebviewJsBridge;
import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;
import com.lanvitor.android.jarvis.webview.core.event.JarvisEventStation;

import java.util.List;
import java.util.Map;

/**
 * Notifications between pages: jarvisAddObservers / jarvisRemoveObservers {names: [...]} subscribe
 * the page or not; jarvisPostNotifications {name, data} sends data to every page subscribed to name
 * (as jarvisNativeNotification).
 */
public class EventObserverBridge extends JarvisWebviewJsBridge<Map, Map> {

    private final String mName;

    public EventObserverBridge(String name) {
        mName = name;
    }

    @Override
    public String nameOfBridge() {
        return mName;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onTriggered(JarvisWebviewFragment fragment, String whereFrom, Map param, JsToNativeCallBack<Map> callBack) {
        JarvisEventStation station = JarvisEventStation.getInstance();
        // Read before the branch, but only add and remove use it; posting reads name and data.
        Object names = param.get("names");
        if ("jarvisPostNotifications".equals(mName)) {
            Object data = param.get("data");
            // Data that is not a map is sent as null, and String.valueOf turns a missing name into
            // the text "null".
            station.notifyObserver(String.valueOf(param.get("name")), data instanceof Map ? (Map<String, Object>) data : null);
        } else if (names instanceof List) {
            for (Object name : (List<Object>) names) {
                if ("jarvisAddObservers".equals(mName)) {
                    station.registerObserver(String.valueOf(name), fragment);
                } else {
                    station.removeObserver(String.valueOf(name), fragment);
                }
            }
        }
        // Always answers empty, whichever action ran.
        callBack.callBack(null);
    }
}
