/*
 * Builds, on first use, one shared Retrofit instance for the Piebridge API and hands out one
 * PiebridgeApi proxy created from it. getApi calls getRetrofit, which calls initClient under a
 * class lock to create the OkHttp client and then builds Retrofit on the host taken from the
 * splash config. Every request passes a header interceptor that reads app, account and SDK values
 * at call time, then a body-logging interceptor.
 */
package com.lanvitor.android.sdk.splash.network;

import com.lanvitor.android.sdk.sdkbase.AccountInfo;
import com.lanvitor.android.sdk.sdkbase.Sdk;
import com.lanvitor.android.sdk.splash.SplashSDK;
import com.lanvitor.android.sdk.splash.api.PiebridgeApi;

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

@SuppressWarnings("WeakerAccess")
public class ServiceAccessor {
    /**
     * Passed to the logging interceptor as its skipped-header list; it includes the token and auth
     * headers that the header interceptor adds to each request.
     */
    private static final String[] SKIPPED_HEADERS = {
            "Content-Type", "Host", "Connection", "Accept-Encoding",
            "Server", "Date", "X-Powered-By", "ETag", "Access-Control-Allow-Origin",
            "Access-Control-Allow-Headers", "Access-Control-Allow-Methods", "Transfer-Encoding",
            "Proxy-Connection", "Authorization", "TT", "_security_token", "_security_token_inc",
            "dioAuth"
    };
    /**
     * Set only by initClient, which runs inside getRetrofit's lock just before Retrofit is built
     * with this client.
     */
    protected static OkHttpClient NORMAL_CLIENT;
    /**
     * Volatile so the unlocked first check in getRetrofit sees a fully built instance set by
     * another thread.
     */
    private static volatile Retrofit retrofit;
    private static PiebridgeApi api;

    @SuppressWarnings("unused")
    protected static Retrofit getRetrofit() {
        // Double-checked: the outer test skips the lock once built, and the inner test stops a
        // thread that waited on the lock from building a second instance.
        if (retrofit == null) {
            synchronized (ServiceAccessor.class) {
                if (retrofit == null) {
                    initClient();
                    // The base URL is read only once, here, so host changes in the splash config
                    // after the first call are not picked up. Retrofit consults converter
                    // factories in the order added, so the standard and org.json converters get
                    // first pick before Gson.
                    retrofit = new Retrofit.Builder()
                            .baseUrl(SplashSDK.getSplashConfig().getSplashHostInterface().getPiebridgeHost())
                            .addConverterFactory(new StandardResponseConverters())
                            .addConverterFactory(new OrgJsonResponseBodyConverters())
                            .addConverterFactory(GsonConverterFactory.create())
                            .client(NORMAL_CLIENT).build();
                }
            }
        }
        return retrofit;
    }


    private static void initClient() {

        // Runs for every request and reads the token, user id and codes at that moment, so a token
        // changed after setup is sent on the next request. header() replaces any header of the
        // same name the request already had.
        Interceptor headerInterceptor = new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {
                // Version code as a string, used for both AppBuild and User-Agent; for example 42
                // gives "Android_42".
                String mActivityVersionCode ="" +  Sdk.getHostInfo().getVersionCode();
                //添加自定义header
                Request request = chain.request();
                String appName = SplashSDK.getSplashConfig().getSplashHostInterface().getAppName();
                AccountInfo accountInfo = Sdk.getLazyPattern().getAccountInfo();
                Request.Builder builder = request.newBuilder()
                        .header("AppName", parseParam(appName))
                        .header("AppBuild", mActivityVersionCode)
                        .header("User-Agent", "Android_" + mActivityVersionCode)
                        .header("Authorization", "Token token=" + accountInfo.getToken())
                        .header("TT", parseParam(accountInfo.getToken()))
                        .header("_security_token", parseParam(accountInfo.getToken()))
                        .header("version", Sdk.getHostInfo().getVersionName())
                        .header("Lanvitor-Std-Response", "1")
                        .header("appCode", parseParam(SplashSDK.getAppCode()))
                        .header("productCode", parseParam(SplashSDK.getProductCode()))
                        .header("serviceName", "splashScreen")
                        .header("iid",parseParam(accountInfo.getUserId()))
                        .header("dioAuth",parseParam(SplashSDK.getDioAuth()))
                        .header("sdkVersion","2.0.1")
                        .header("_security_token_inc", parseParam(accountInfo.getToken()));

                request = builder.build();
                return chain.proceed(request);
            }
        };

        X509TrustManager x509TrustManager = new X509TrustManagerBuilder().trustWhatSystemTrust().build();
        // Keeps up to 5 idle connections for 60 s, gives up connecting after 6 s and waits up to
        // 30 s on reads. The header interceptor is added before the logging one, so logged
        // requests already carry the added headers; logged bodies are cut at 60 KB.
        NORMAL_CLIENT = new OkHttpClient.Builder()
                .connectionPool(new ConnectionPool(5, 60, TimeUnit.SECONDS))
                .connectTimeout(6000, TimeUnit.MILLISECONDS)
                .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .addInterceptor(headerInterceptor)
                .addInterceptor(new HttpLoggingInterceptor()
                        .setLevel(HttpLoggingInterceptor.Level.BODY)
                        .setResponseBodyMaxLogBytes(60 * 1024)
                        .setSkippedHeaders(Arrays.asList(SKIPPED_HEADERS)))
                .sslSocketFactory(X509TrustManagerBuilder.createSSLSocketFactory(x509TrustManager), x509TrustManager)
                .hostnameVerifier(OkHostnameVerifier.INSTANCE).build();

    }

    /**
     * Creates the PiebridgeApi proxy once from the shared Retrofit, which builds Retrofit and the
     * client first if needed; later calls return the same proxy.
     */
    public static PiebridgeApi getApi(){
        if(api == null){
            synchronized (PiebridgeApi.class){
                if(api == null){
                    api =  ServiceAccessor.getRetrofit().create(PiebridgeApi.class);
                }
            }
        }
        return api;
    }

    /**
     * Turns null into an empty string so a missing value is sent as an empty header value.
     */
    private static String parseParam(String param) {
        return param == null ? "" : param;
    }
}
