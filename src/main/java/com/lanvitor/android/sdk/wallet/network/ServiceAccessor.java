/*
 * Builds one shared HTTP client when the class loads and hands out a lazily created Retrofit proxy
 * for the wallet endpoints that uses it. Each request passes through a header interceptor, then an
 * interceptor that turns non-2xx statuses into exceptions, and then a logging network interceptor
 * whose level depends on the host build type. The static initializer reads Sdk host info, so that
 * must be ready before this class is first touched. deleteServices drops the cached proxy, and the
 * next getWalletSpayService call re-reads the base URL config while reusing the same client.
 */
package com.lanvitor.android.sdk.wallet.network;

import android.util.Log;

import com.lanvitor.android.sdk.sdkbase.BaseUrlSelector;
import com.lanvitor.android.sdk.sdkbase.BuildType;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.wallet.WalletSdk;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.ext.HttpFailureException;
import retrofit2.ext.HttpLoggingInterceptor;
import retrofit2.ext.OrgJsonResponseBodyConverters;
import retrofit2.ext.StandardResponseConverters;
import retrofit2.ext.X509TrustManagerImpl;

public class ServiceAccessor {

    /**
     * Passed to the logging interceptor through setSkippedHeaders; header names not listed here
     * are handled normally by that interceptor.
     */
    private static final String[] SKIPPED_HEADERS = new String[]{
            "Host", "Connection", "Accept-Encoding", "Server", "Date", "X-Powered-By", "Proxy-Connection",
            "Access-Control-Allow-Origin", "Access-Control-Allow-Headers", "Access-Control-Allow-Methods", "Transfer-Encoding"
    };

    /**
     * Every Retrofit instance built by createRetrofit shares this client, so they also share one
     * pool that keeps up to 5 idle connections for 60 seconds.
     */
    private static final OkHttpClient NORMAL_CLIENT;

    static {

        // Adds host app and account headers to every request
        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The version code is read on every request, and the same text is used twice; for
                // example, version code 42 gives AppBuild "42" and User-Agent "Android_42".
                String versionCodeText = "" + Sdk.getHostInfo().getVersionCode();
                // The token is fetched per request, so an account change applies to the next call
                // without rebuilding the client. header() replaces any earlier value with the same
                // name.
                String token = Sdk.getLazyPattern().getAccountInfo().getToken();
                return chain.proceed(chain.request().newBuilder()
                        .header("AppName", Sdk.getHostInfo().getAppName())
                        .header("AppBuild", versionCodeText)
                        .header("User-Agent", "Android_" + versionCodeText)
                        .header("Authorization", "Token token=" + token)
                        .header("Lanvitor-Security-Token", token)
                        .header("PayAlias", WalletSdk.getConfig().getPayAlias())
                        .build()
                );
            }
        };

        // Trusts the system certificate store; it is paired with OkHostnameVerifier below, so both
        // the chain and the host name are checked.
        X509TrustManagerImpl trustManager = new X509TrustManagerImpl.Builder().trustWhatSystemTrust().build();

        // Connect times out after 5 s, and each read or write after 15 s.
        NORMAL_CLIENT = new OkHttpClient.Builder()
                .connectionPool(new ConnectionPool(5, 60, TimeUnit.SECONDS))
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .readTimeout(15000, TimeUnit.MILLISECONDS)
                .writeTimeout(15000, TimeUnit.MILLISECONDS)
                .addInterceptor(headerInterceptor)
                // An HTTP error status fails the call, so callbacks never see a response without a body.
                .addInterceptor(chain -> {
                    Response response = chain.proceed(chain.request());
                    // isSuccessful covers codes 200 to 299, so a 404 or 500 throws here, carrying
                    // an error Response built from the raw body and response.
                    if (!response.isSuccessful()) {
                        throw new HttpFailureException(retrofit2.Response.error(response.body(), response));
                    }
                    return response;
                })
                .addNetworkInterceptor(new HttpLoggingInterceptor(
                        new HttpLoggingInterceptor.Logger() {

                            @Override
                            public void log(String message) {
                                Log.i(HttpLoggingInterceptor.class.getSimpleName(), message);
                            }
                        }).setLevel(Sdk.getHostInfo().getBuildType().select(new BuildType.Selector<HttpLoggingInterceptor.Level>() {

                    @Override
                    public HttpLoggingInterceptor.Level onBuildTypeDev() {
                        return HttpLoggingInterceptor.Level.BODY;
                    }

                    @Override
                    public HttpLoggingInterceptor.Level onBuildTypeTest() {
                        return HttpLoggingInterceptor.Level.BODY;
                    }

                    @Override
                    public HttpLoggingInterceptor.Level onBuildTypePre() {
                        return HttpLoggingInterceptor.Level.BODY;
                    }

                    @Override
                    public HttpLoggingInterceptor.Level onBuildTypeProd() {
                        return HttpLoggingInterceptor.Level.NONE;
                    }
                }))
                        .setSkippedHeaders(Arrays.asList(SKIPPED_HEADERS)))
                .sslSocketFactory(trustManager.createSSLSocketFactory(), trustManager)
                .hostnameVerifier(OkHostnameVerifier.INSTANCE)
                .build();
    }

    /**
     * volatile is needed for the double-checked locking in getWalletSpayService, so that other
     * threads see a fully built proxy.
     */
    private static volatile WalletSpayService sWalletSpayService = null;

    /**
     * Only clears the cache; NORMAL_CLIENT, with its logging level and trust setup, stays as
     * built.
     */
    public synchronized static void deleteServices() {
        sWalletSpayService = null;
    }

    /**
     * Retrofit asks converter factories in the order they were added and uses the first one that
     * accepts a type, so Gson, added last, only gets types the two earlier factories decline.
     */
    private static Retrofit createRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(new StandardResponseConverters())
                .addConverterFactory(new OrgJsonResponseBodyConverters())
                .addConverterFactory(GsonConverterFactory.create())
                .client(NORMAL_CLIENT)
                .build();
    }




    /**
     * Unlocked fast path first; the lock and second null check make sure concurrent first callers
     * build only one proxy.
     */
    public static WalletSpayService getWalletSpayService() {
        if (sWalletSpayService == null) {
            synchronized (WalletSpayService.class) {
                if (sWalletSpayService == null) {

                    BaseUrlSelector.Builder builder = new BaseUrlSelector.Builder()
                            .setProdUrl("https://pay.example")
                            .setPreUrl("http://cashier-web.prepub.example")
                            .setCustomUrl(WalletSdk.getConfig().getWalletServerBaseUrl());
                    // Calling equals on the literal means a null app name simply takes the else
                    // branch.
                    if ("chehang168".equals(Sdk.getHostInfo().getAppName())) {
                        builder.setDevUrl("http://pay.testweb.example");
                    } else {
                        builder.setDevUrl("http://pay.dev3.sqaproxy.example");
                    }

                    // The base URL is fixed when the proxy is created, so a later config change
                    // only takes effect after deleteServices.
                    sWalletSpayService = createRetrofit(builder.build().select()).create(WalletSpayService.class);
                }
            }

        }
        return sWalletSpayService;
    }
}
