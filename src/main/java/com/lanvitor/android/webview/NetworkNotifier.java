package com.lanvitor.android.webview;

import com.lanvitor.android.webview.helper.utils.InternalUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands each network record that a page reports (bridge WebNetworkNotify) to every listener
 * registered through {@link TowerConfig#addNetworkNotifyListener}.
 */
public class NetworkNotifier {

    private final List<OnNetworkNotifyListener> mNotifyListenerList = new ArrayList<>();

    public interface OnNetworkNotifyListener {
        void onNotified(Network network);
    }

    NetworkNotifier() {
    }

    /**
     * Rejected here so notifyNetwork never calls a null listener; a listener added twice is called
     * twice.
     */
    void addNetworkNotifyListener(OnNetworkNotifyListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener 不能为空");
        }
        mNotifyListenerList.add(listener);
    }

    void removeNetworkNotifyListener(OnNetworkNotifyListener listener) {
        // Removes one registration of the listener.
        mNotifyListenerList.remove(listener);
    }

    /**
     * 通知网络操作状态; a part the page leaves out keeps its empty default.
     */
    void notifyNetwork(Map<Object, Object> record) {
        // Goes through JSON into Network, so keys the page leaves out keep the field defaults:
        // with no statusCode it stays -1.
        Network network = InternalUtil.getGson().fromJson(InternalUtil.getGson().toJson(record), Network.class);
        // Iterates over a copy so listeners can add or remove listeners during the call; one
        // listener's exception does not stop the rest.
        for (OnNetworkNotifyListener listener : new ArrayList<>(mNotifyListenerList)) {
            try {
                listener.onNotified(network);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static final class Network {
        public Request request = new Request();
        public Response response = new Response();
        public Extra extra = new Extra();

        public static class Request {
            public String url = "";
            public String method = "";
            public Map<String, String> header = new HashMap<>();
            public String body = "";
        }

        public static class Response {
            /**
             * -1 marks a value the page did not give, here and in startDate and duration.
             */
            public int statusCode = -1;
            public Map<String, String> header = new HashMap<>();
            public String body = "";
        }

        public static class Extra {
            public long startDate = -1;// 网路开始发起时间
            public long duration = -1;//请求消耗的时间，毫秒
            public String error = "";
        }
    }
}
