/*
 * Builds one shared Retrofit client for the message center on top of a single OkHttpClient that
 * adds app, version and token headers to each request and then logs it. The OkHttpClient is built
 * in the static initializer. Retrofit is built lazily on the first getRetrofit call, which reads
 * the base URL from MsgCenter's selector at that moment.
 */
package com.lanvitor.msgcenter;

import com.lanvitor.android.sdk.sdkbase.Sdk;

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

public class ServiceAccessor {
    private static String getBaseUrl() {
        return MsgCenter.getBaseUrlSelector().select();
    }

    /**
     * Passed to the logging interceptor as its list of headers to skip.
     */
    private static final String[] SKIPPED_HEADERS = new String[]{"Content-Type",
            "Host", "Connection", "Accept-Encoding", "Server", "Date", "X-Powered-By",
            "ETag", "Access-Control-Allow-Origin", "Access-Control-Allow-Headers",
            "Access-Control-Allow-Methods", "Transfer-Encoding", "Proxy-Connection", "Authorization"};

    /**
     * volatile lets the double-checked null test in getRetrofit hand a fully built instance to
     * other threads.
     */
    private static volatile Retrofit retrofit;

    /**
     * The base URL is read only once, so later changes to what the selector returns do not affect
     * the cached instance. Retrofit consults converter factories in the order they are added,
     * which puts Gson, which accepts any type, last.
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

    /**
     * Values are read on every request, so a new token applies to the next call. header() replaces
     * any existing value: for example, version code 42 gives AppBuild "42" and User-Agent
     * "Android_42".
     */
    private static final Interceptor headerInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            String versionCode = "" + Sdk.getHostInfo().getVersionCode();
            Request originalRequest = chain.request();
            Request.Builder newBuilder = originalRequest.newBuilder()
                    .header("AppName", Sdk.getHostInfo().getAppName())
                    .header("AppBuild", versionCode)
                    .header("User-Agent", "Android_" + versionCode)
                    .header("Authorization", "Token token=" + Sdk.getLazyPattern().getAccountInfo().getToken());

            Request request = newBuilder.build();
            return chain.proceed(request);
        }
    };

    protected static final OkHttpClient NORMAL_CLIENT;

    static {

        // This block reads headerInterceptor, so that field must stay declared above it. The pool
        // keeps up to 5 idle connections for 60 s. Logging is added after the header interceptor,
        // so it sees the added headers, and it caps logged bodies at 61440 bytes.
        X509TrustManager manager = new X509TrustManagerBuilder().trustWhatSystemTrust().build();
        NORMAL_CLIENT = new OkHttpClient.Builder()
                .connectionPool(new ConnectionPool(5, 60L, TimeUnit.SECONDS))
                .connectTimeout(6000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .addInterceptor(headerInterceptor)
                .addInterceptor(new HttpLoggingInterceptor()
                        .setLevel(HttpLoggingInterceptor.Level.BODY)
                        .setResponseBodyMaxLogBytes(1024 * 60)
                        .setSkippedHeaders(Arrays.asList(SKIPPED_HEADERS)))
                .sslSocketFactory(X509TrustManagerBuilder.createSSLSocketFactory(manager), manager)
                .hostnameVerifier(OkHostnameVerifier.INSTANCE)
                .build();
    }
}
