/*
 * Builds lazily cached Retrofit instances that share one OkHttp client, and hands out the
 * registration service proxy made from the main instance. The client is assembled once in the
 * static block, so it exists before any getter can run. Each getter builds its Retrofit on first
 * use, using double-checked locking over volatile fields. Every request passes through an
 * interceptor that stamps app, version, user agent and authorization headers, then a body-level
 * logger, then any interceptors that HttpInterceptorHolder holds at class load time.
 */
package com.lanvitor.android.androiddemo.service;

import android.os.Build;

import com.lanvitor.android.androiddemo.user.UserInfoManger;
import com.lanvitor.android.sdk.NirvanaPush.network.HttpInterceptorHolder;
import com.lanvitor.android.sdk.NirvanaPush.network.NirvanaPushCenter;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.utils.useragent.UserAgentUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.ext.HttpLoggingInterceptor;
import retrofit2.ext.OrgJsonResponseBodyConverters;
import retrofit2.ext.StandardResponseConverters;
import retrofit2.ext.X509TrustManagerBuilder;

public class ServiceAccessorEx {

    /**
     * Built once against whatever base URL the selector returns at that moment; later selector
     * changes do not reach this cached instance.
     */
    private static volatile Retrofit retrofit;
    private static volatile RegisterServiceEx registerService;
    private static volatile Retrofit reportRetrofit;

    private static String getBaseUrl() {
        return MsgCenterUrlSelectorEx.getBaseUrlSelector().select();
    }

    private static String getReportUrl() {
        return NirvanaPushCenter.getBaseUrlSelector().select();
    }

    /**
     * The volatile read skips the lock once the instance exists, and the second check inside the
     * lock stops two threads that both saw null from building twice. Retrofit tries converter
     * factories in the order added, so the standard and org.json converters get the first chance
     * before Gson.
     */
    protected static Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (ServiceAccessorEx.class) {
                if (retrofit == null) {
                    retrofit = new Retrofit.Builder()
                            .baseUrl(getBaseUrl())
                            .addConverterFactory(new StandardResponseConverters())
                            .addConverterFactory(new OrgJsonResponseBodyConverters())
                            .addConverterFactory(GsonConverterFactory.create())
                            .client(NORMAL_CLIENT)
                            .build();
                }
            }
        }
        return retrofit;
    }

    /**
     * Creates the service proxy from the main Retrofit on first call and returns that same proxy
     * afterwards.
     */
    public static RegisterServiceEx getRegInfoService() {
        if (registerService == null) {
            synchronized (RegisterServiceEx.class) {
                if (registerService == null) {
                    registerService = getRetrofit().create(RegisterServiceEx.class);
                }
            }
        }
        return registerService;
    }

    private static final OkHttpClient NORMAL_CLIENT;
    /**
     * Header names handed to the logging interceptor as the ones to skip; Authorization is among
     * them.
     */
    private static final String[] SKIPPED_HEADERS = {"Content-Type", "Host", "Connection", "Accept-Encoding", "Server", "Date", "X-Powered-By", "ETag", "Access-Control-Allow-Origin", "Access-Control-Allow-Headers", "Access-Control-Allow-Methods", "Transfer-Encoding", "Proxy-Connection", "Authorization", };

    /**
     * Same construction as getRetrofit but pointed at the push center's selected base URL, and
     * cached in its own field.
     */
    private static Retrofit getReportRetrofit() {
        if (reportRetrofit == null) {
            synchronized (ServiceAccessorEx.class) {
                if (reportRetrofit == null) {
                    reportRetrofit = new Retrofit.Builder()
                            .baseUrl(getReportUrl())
                            .addConverterFactory(new StandardResponseConverters())
                            .addConverterFactory(new OrgJsonResponseBodyConverters())
                            .addConverterFactory(GsonConverterFactory.create())
                            .client(NORMAL_CLIENT)
                            .build();
                }
            }
        }
        return reportRetrofit;
    }

    static {
        // Runs for every request, so the version, user agent and token are read fresh each time
        // rather than captured once.
        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                String versionCode = "" + Sdk.getHostInfo().getVersionCode();
                // The Authorization value is the token type followed directly by the token, with
                // nothing inserted between them. With a stored type of "Bearer " and token abc,
                // the header reads "Bearer abc". header() replaces any value already set under the
                // same name.
                Request request = chain.request().newBuilder()
                        .header("AppName", "yichengpaizunxiangban")
                        .header("AppBuild", versionCode)
                        .header("User-Agent", UserAgentUtil.getLanvitorHttpApiUserAgent() + " Brand/" + Build.BRAND)
                        .header("Authorization", UserInfoManger.getTokenType() + Sdk.getLazyPattern().getAccountInfo().getToken())
                        .build();
                System.out.println(request);
                return chain.proceed(request);
            }
        };

        // The same trust manager feeds both the socket factory and OkHttp's sslSocketFactory call
        // below, which OkHttp needs so its certificate checks match the socket's.
        X509TrustManager manager = new X509TrustManagerBuilder()
                .trustWhatSystemTrust()
                .build();
        // Keeps up to 5 idle connections for 60 seconds. The connect timeout works out to 60 * 100
        // = 6000 ms and the read timeout to 30000 ms. Logged response bodies are capped at 60 *
        // 1024 = 61440 bytes. The header interceptor is added before the logger so the logged
        // request already carries the stamped headers.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectionPool(new ConnectionPool(5, 60, TimeUnit.SECONDS))
                .connectTimeout(60 * 100, TimeUnit.MILLISECONDS)
                .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .addInterceptor(headerInterceptor)
                .addInterceptor(new HttpLoggingInterceptor()
                        .setLevel(HttpLoggingInterceptor.Level.BODY)
                        .setResponseBodyMaxLogBytes(60 * 1024)
                        .setSkippedHeaders(Arrays.asList(SKIPPED_HEADERS))
                        );
        // The holder's interceptors are read only here, at class initialization; any registered
        // later are not added to this client.
        for (Interceptor interceptor : HttpInterceptorHolder.INSTANCE.interceptors) {
            builder.addInterceptor(interceptor);
        }
        NORMAL_CLIENT = builder
                .sslSocketFactory(X509TrustManagerBuilder.createSSLSocketFactory(manager), manager)
                .hostnameVerifier(OkHostnameVerifier.INSTANCE)
                .build();
    }

}
