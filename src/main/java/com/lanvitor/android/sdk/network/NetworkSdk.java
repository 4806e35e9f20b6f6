package com.lanvitor.android.sdk.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;

/**
 * Holds the OkHttp client shared by the SDKs, shaped by the configurations the host app adds.
 */
public final class NetworkSdk {

    /**
     * Configurations are applied in the order they were added. A later one can override what an
     * earlier one set.
     */
    private static final List<OnConfig> CONFIGS = new CopyOnWriteArrayList<>();

    private static OkHttpClient sOkHttpClient;

    private NetworkSdk() {
    }

    /**
     * The next {@link #getOkHttpClient()} builds a new client that includes this configuration.
     */
    public static synchronized void addConfiguration(OnConfig config) {
        CONFIGS.add(config);
        sOkHttpClient = null;
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (sOkHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            for (OnConfig config : CONFIGS) {
                config.onOkHttpConfig(builder);
            }
            sOkHttpClient = builder.build();
        }
        return sOkHttpClient;
    }
}
