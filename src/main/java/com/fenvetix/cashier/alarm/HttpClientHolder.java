package com.fenvetix.cashier.alarm;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

import java.io.IOException;

/**
 * The one HTTP client the cashier's requests share, with its connection and read timeouts.
 */
public class HttpClientHolder {
    private static final int TIMEOUT_MILLIS = 30 * 1000;
    private static HttpClientHolder instance;

    private final CloseableHttpClient client;

    private HttpClientHolder() {
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(TIMEOUT_MILLIS)
                .setSocketTimeout(TIMEOUT_MILLIS)
                .build();
        client = HttpClientBuilder.create().setDefaultRequestConfig(config).useSystemProperties().build();
    }

    public static synchronized HttpClientHolder getInstance() {
        if (instance == null) {
            instance = new HttpClientHolder();
        }
        return instance;
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }
}
