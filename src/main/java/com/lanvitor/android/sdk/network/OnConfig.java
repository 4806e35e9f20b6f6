package com.lanvitor.android.sdk.network;

import okhttp3.OkHttpClient;

/**
 * A configuration the host app adds to the shared OkHttp client.
 */
public interface OnConfig {
    /**
     * Runs on every rebuild of the client, so it should shape the builder the same way each time.
     */
    void onOkHttpConfig(OkHttpClient.Builder builder);
}
