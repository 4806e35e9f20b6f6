/*
 * OkHttp interceptor that replaces each outgoing request's headers with a fixed set, then passes
 * the rebuilt request down the chain. The set is built from the SDK's host app name and version,
 * the account token and constant flags.
 */
package com.lanvitor.android.sdk.net;

import com.lanvitor.android.sdk.sdkbase.Sdk;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    public static final String STD_VALUE = "1";
    public static final String STD = "Lanvitor-Std-Response";
    public static final String APPNAME = "AppName";
    public static final String USER_AGENT = "Account-Agent";
    public static final String VERSION = "version";
    public static final String TOKEN = "TT";
    public static final String SECURITY_TOKEN = "_security_token";
    public static final String USER_AGENT_VALUE = "Android";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request oringinal = chain.request();
        Headers headers = getHeader();
        // headers() replaces rather than adds, so any header already set on the original request
        // is dropped.
        Request.Builder requestBuilder = oringinal.newBuilder().headers(headers);
        oringinal = requestBuilder.build();

        return chain.proceed(oringinal);
    }

    /**
     * Built fresh for every request, so a changed token or app info takes effect on the next call.
     * The same token is sent under two header names.
     */
    private Headers getHeader() {
        return new Headers.Builder()
                .add(APPNAME, Sdk.getHostInfo().getAppName())
                .add(VERSION, Sdk.getHostInfo().getVersionName())
                .add(TOKEN, Sdk.getLazyPattern().getAccountInfo().getToken())
                .add(SECURITY_TOKEN, Sdk.getLazyPattern().getAccountInfo().getToken())
                .add(STD, STD_VALUE)
                .add(USER_AGENT, USER_AGENT_VALUE)
                .build();
    }
}
