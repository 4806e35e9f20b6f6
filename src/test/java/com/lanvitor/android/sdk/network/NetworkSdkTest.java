package com.lanvitor.android.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.lanvitor.android.sdk.sdkbase.AccountInfo;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * App's configuration shapes NetworkSdk's client, whose requests carry App's headers.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkSdkTest {

    private HttpServer mServer;

    @After
    public void stop() {
        mServer.stop(0);
    }

    @Test
    public void appConfigurationAddsItsHeaders() throws Exception {
        // Initialising the SDK with token "tok" is what fills Authorization and
        // Lanvitor-Security-Token below.
        Sdk.init(RuntimeEnvironment.getApplication(), BuildType.DEV, new Sdk.LazyInitial() {
            @Override
            public AccountInfo getAccountInfo() {
                return new AccountInfo("u1", "tok", "shop", "138");
            }
        });
        // The server answers with the headers it was sent.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Context "/" matches every path, including /ping.
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StringBuilder sb = new StringBuilder();
                // This order fixes the order of lines in the expected body. A header that was not
                // sent prints as "null".
                for (String name : new String[]{"AppName", "AppBuild", "User-Agent", "Authorization",
                        "Lanvitor-Security-Token"}) {
                    sb.append(name).append('=').append(exchange.getRequestHeaders().getFirst(name)).append('\n');
                }
                byte[] bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
                // The exact byte length is sent, so the client reads the body to its end.
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        mServer.start();

        // App.initNetworkSdk added App's headers; a configuration added later shapes a new client too.
        OkHttpClient before = NetworkSdk.getOkHttpClient();
        // With no new configuration, the same client instance is returned again.
        assertSame(before, NetworkSdk.getOkHttpClient());
        NetworkSdk.addConfiguration(new OnConfig() {
            @Override
            public void onOkHttpConfig(OkHttpClient.Builder builder) {
                builder.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // header() replaces any AppBuild value already on the request instead of
                        // adding a second one.
                        return chain.proceed(chain.request().newBuilder().header("AppBuild", "later").build());
                    }
                });
            }
        });
        OkHttpClient client = NetworkSdk.getOkHttpClient();
        // Adding a configuration must produce a new client, not change the cached one.
        assertNotSame(before, client);

        Response response = client.newCall(new Request.Builder()
                .url("http://127.0.0.1:" + mServer.getAddress().getPort() + "/ping").build()).execute();
        // The token goes out twice: with a "Token token=" prefix in Authorization, and bare in
        // Lanvitor-Security-Token.
        assertEquals("AppName=yichengpaizunxiangban\nAppBuild=later\nUser-Agent=Android_385\n"
                + "Authorization=Token token=tok\nLanvitor-Security-Token=tok\n", response.body().string());
    }
}
