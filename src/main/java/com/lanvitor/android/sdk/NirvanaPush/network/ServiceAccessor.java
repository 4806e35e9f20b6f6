/*
 * Builds and caches the Retrofit services used for push registration and reporting. A single
 * OkHttpClient, made once in the static block, adds app and auth headers to every request, logs
 * traffic, and runs any extra interceptors from HttpInterceptorHolder. Two Retrofit instances
 * share that client but use different base URLs: one from MsgCenterUrlSelector for RegisterService
 * and one from NirvanaPushCenter for ReportService. Each Retrofit instance and each service is
 * created lazily on first use and then reused.
 */
package com.lanvitor.android.sdk.NirvanaPush.network;

import android.os.Build;

import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.utils.useragent.UserAgentUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.ext.HttpLoggingInterceptor;
import retrofit2.ext.OrgJsonResponseBodyConverters;
import retrofit2.ext.StandardResponseConverters;
import retrofit2.ext.X509TrustManagerBuilder;

/* default */ final class ServiceAccessor {
    /**
     * Header names that the logging interceptor leaves out of its output; this includes
     * Authorization, so the token is not printed.
     */
    private static final String[] SKIPPED_HEADERS = new String[]{"Content-Type", "Host", "Connection", "Accept-Encoding", "Server", "Date", "X-Powered-By", "ETag", "Access-Control-Allow-Origin", "Access-Control-Allow-Headers", "Access-Control-Allow-Methods", "Transfer-Encoding", "Proxy-Connection", "Authorization"};
    private static final OkHttpClient NORMAL_CLIENT;
    /**
     * These fields are volatile so the double-checked locking below sees a fully built object.
     */
    private static volatile Retrofit retrofit;
    private static volatile RegisterService registerService;
    private static volatile ReportService reportService;
    private static volatile Retrofit reportRetrofit;

    static {
        // Runs for every request and reads host info and the account token at send time, so it
        // requires Sdk.getLazyPattern() to be set before any call is made.
        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                String appVersionCode = Sdk.getHostInfo().getVersionCode() + "";
                return chain.proceed(chain.request()
                        .newBuilder()
                        .header("AppName", Sdk.getHostInfo().getAppName())
                        .header("AppBuild", appVersionCode)
                        .header("User-Agent", UserAgentUtil.getLanvitorHttpApiUserAgent() + " Brand/" + Build.BRAND)
                        .header("Authorization", "Token token=" + Sdk.getLazyPattern().getAccountInfo().getToken())
                        .build());
            }
        };
        X509TrustManager trustManager = new X509TrustManagerBuilder().trustWhatSystemTrust().build();
        // Keeps up to 5 idle connections for 60 seconds and uses a 6-second connect timeout and a
        // 30-second read timeout.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectionPool(new ConnectionPool(5, 60L, TimeUnit.SECONDS))
                .connectTimeout(6000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .addInterceptor(headerInterceptor)
                .addInterceptor(new HttpLoggingInterceptor()
                        .setLevel(HttpLoggingInterceptor.Level.BODY)
                        .setResponseBodyMaxLogBytes(60 * 1024)
                        .setSkippedHeaders(Arrays.asList(SKIPPED_HEADERS)));
        // The holder's interceptors are read only here, when the class first loads, so
        // interceptors added to the holder later never reach this client.
        for (Interceptor interceptor : HttpInterceptorHolder.INSTANCE.interceptors) {
            builder.addInterceptor(interceptor);
        }
        builder = builder.sslSocketFactory(X509TrustManagerBuilder.createSSLSocketFactory(trustManager), trustManager)
                .hostnameVerifier(OkHostnameVerifier.INSTANCE);

        NORMAL_CLIENT = builder.build();
    }

    /**
     * Read only when the Retrofit instance is first built, so a later change of selected URL does
     * not affect the cached instance.
     */
    private static String getBaseUrl() {
        return MsgCenterUrlSelector.getBaseUrlSelector().select();
    }

    private static String getReportUrl(){
        return NirvanaPushCenter.getBaseUrlSelector().select();
    }

    /**
     * Double-checked locking on ServiceAccessor.class makes concurrent first calls build a single
     * instance.
     */
    protected static Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (ServiceAccessor.class) {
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

    static RegisterService getRegInfoService() {
        if (registerService == null) {
            // Locks on RegisterService.class, separate from the lock used for the Retrofit
            // instance that getRetrofit takes inside it.
            synchronized (RegisterService.class) {
                if (registerService == null) {
                    registerService = getRetrofit().create(RegisterService.class);
                }
            }
        }
        return registerService;
    }

    static ReportService getReportService(){
        if (reportService == null) {
            synchronized (ReportService.class) {
                if (reportService == null) {
                    reportService = getReportRetrofit().create(ReportService.class);
                }
            }
        }
        return reportService;
    }

    /**
     * Shares the ServiceAccessor.class lock with getRetrofit, so first-time builds of the two
     * Retrofit instances run one at a time.
     */
    private static Retrofit getReportRetrofit() {
        if (reportRetrofit == null) {
            synchronized (ServiceAccessor.class) {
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
}
