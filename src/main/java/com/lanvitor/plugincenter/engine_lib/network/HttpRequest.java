package com.lanvitor.plugincenter.engine_lib.network;

import com.lanvitor.plugincenter.engine_lib.adapter.RequestAdapter;
import com.lanvitor.plugincenter.engine_lib.network.requestcall.BaseRequest;
import com.lanvitor.plugincenter.engine_lib.network.requestcall.PostRequest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Entry of the plugin centre's small HTTP client: HttpRequest.get()/post().url(..).param(..)
 * .build().enqueue(type, callback). Each server's answer is unwrapped by the adapter registered for
 * its host.
 */
public class HttpRequest {

    /**
     * Copy-on-write, so lookups while another thread registers need no lock.
     */
    private static final List<RequestAdapter> sAdapters = new CopyOnWriteArrayList<>();
    private static OkHttpClient sClient;

    public static BaseRequest get() {
        return new BaseRequest();
    }

    public static PostRequest post() {
        return new PostRequest();
    }

    /**
     * One adapter per class: registering the same class again keeps the first.
     */
    public static void registerAdapter(RequestAdapter adapter) {
        for (RequestAdapter each : sAdapters) {
            if (each.getClass() == adapter.getClass()) {
                return;
            }
        }
        sAdapters.add(adapter);
    }

    /**
     * The adapter for the url's host, or null when none is registered.
     */
    public static RequestAdapter adapterFor(String url) {
        // The first registered adapter that accepts the host wins.
        for (RequestAdapter each : sAdapters) {
            if (each.accept(url)) {
                return each;
            }
        }
        return null;
    }

    /**
     * One client for all requests, made on first use; synchronized so two threads cannot build
     * two.
     */
    public static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }
}
