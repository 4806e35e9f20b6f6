/*
 * Fans a web-network record out to registered listeners. notifyNetwork wraps each
 * ResultWebNetworkItem in one Network snapshot and hands that same instance to every listener in
 * registration order. The snapshot replaces a missing request, response or extra with empty
 * strings, empty header maps and -1 numbers, so listeners can read those three parts without null
 * checks. Listeners are added and removed through package-private methods, so only code in this
 * package can register them.
 */
package com.lanvitor.android.jarvis.webview.connectors;

import com.lanvitor.android.jarvis.webview.bridge.model.ResultWebNetworkItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkNotifier {

    /**
     * Listeners must not add or remove themselves from inside onNotified, because notifyNetwork
     * iterates this list directly with a for-each.
     */
    private List<OnNetworkNotifyListener> mNotifyListenerList = new ArrayList<>();

    public interface OnNetworkNotifyListener {
        void onNotified(Network network);
    }

    NetworkNotifier() {
    }

    /**
     * Null is rejected here, so notifyNetwork never meets a null entry; the same listener added
     * twice is notified twice.
     */
    void addNetworkNotifyListener(OnNetworkNotifyListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener 不能为空");
        }
        this.mNotifyListenerList.add(listener);
    }

    void removeNetworkNotifyListener(OnNetworkNotifyListener listener) {
        // Removes only the first matching entry, so a listener added twice stays registered once.
        mNotifyListenerList.remove(listener);
    }

    /**
     * 通知网络操作状态
     */
    public void notifyNetwork(ResultWebNetworkItem sysNetworkItem) {
        // One Network is built per call and shared by all listeners, so a change one listener
        // makes to it is seen by those notified after it.
        Network network = new NetworkNotifier.Network(sysNetworkItem);
        for (OnNetworkNotifyListener listener : mNotifyListenerList) {
            try {
                listener.onNotified(network);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static final class Network {
        public Request request;
        public Response response;
        public Extra extra;

        Network(ResultWebNetworkItem sysNetworkItem) {
            this.request = new Request();
            if (sysNetworkItem.request != null) {
                this.request.url = sysNetworkItem.request.url;
                this.request.method = sysNetworkItem.request.method;
                // Headers are copied into a fresh map, so edits to the snapshot's map do not reach
                // the source item; a null source header map leaves it empty.
                this.request.header = new HashMap<>();
                if (sysNetworkItem.request.header != null) {
                    this.request.header.putAll(sysNetworkItem.request.header);
                }
                // Within a present part, fields such as url, method and body are copied as they
                // are and can still be null; the empty-string defaults apply only when the whole
                // part is missing.
                this.request.body = sysNetworkItem.request.body;
            } else {
                this.request.url = "";
                this.request.method = "";
                this.request.header = new HashMap<>();
                this.request.body = "";
            }
            this.response = new Response();
            if (sysNetworkItem.response != null) {
                this.response.statusCode = sysNetworkItem.response.statusCode;
                this.response.header = new HashMap<>();
                if (sysNetworkItem.response.header != null) {
                    this.response.header.putAll(sysNetworkItem.response.header);
                }
                this.response.body = sysNetworkItem.response.body;
            } else {
                // -1 marks a missing response, since a real HTTP status code is never negative.
                this.response.statusCode = -1;
                this.response.header = new HashMap<>();
                this.response.body = "";
            }
            this.extra = new Extra();
            if (sysNetworkItem.extra != null) {
                this.extra.startDate = sysNetworkItem.extra.startDate;
                this.extra.duration = sysNetworkItem.extra.duration;
                this.extra.error = sysNetworkItem.extra.error;
                this.extra.visibleViewName = sysNetworkItem.extra.visibleViewName;
            } else {
                this.extra.startDate = -1;
                this.extra.duration = -1;
                this.extra.error = "";
                this.extra.visibleViewName = "";
            }
        }

        public static class Request {
            public String url;
            public String method;
            public Map<String, String> header;
            public String body;
        }

        public static class Response {
            public int statusCode;
            public Map<String, String> header;
            public String body;
        }

        public static class Extra {
            public long startDate;// 网路开始发起时间
            public long duration;//请求消耗的时间，毫秒。-1 代表没有消耗。
            public String error;
            public String visibleViewName;//顶层Activity的名字
        }

    }
}
