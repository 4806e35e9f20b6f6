/*
 * Stamps every outgoing request with fixed client headers, the app version and the app name, and,
 * when a token is set, with the same token under two header names. buildTokenMap returns those two
 * token entries as a map instead. Both read shared static state from BaseLibAppParamsProxy, so
 * sAppInfo and sInit must be set before the first request goes out or the first map is built.
 */
package com.lanvitor.fengche.lib.base.retrofit;

import android.text.TextUtils;

import com.lanvitor.fengche.lib.base.BaseLibAppParamsProxy;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AddTokenInterceptor implements Interceptor {
    private static final String TOKEN = "TT";
    private static final String SECURITY_TOKEN = "_security_token";
    private static final String OS = "os";
    private static final String STD = "Lanvitor-Std-Response";
    private static final String USER_AGENT = "User-Agent";
    private static final String VERSION = "version";
    private static final String APPNAME = "appname";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // header() replaces any value already set under the same name, so these values win over
        // ones the request already carried.
        builder.header(VERSION, BaseLibAppParamsProxy.sAppInfo.getVersion());
        builder.header(STD, "1");
        builder.header(USER_AGENT, "Android");
        builder.header(OS, "android");
        builder.header(APPNAME, BaseLibAppParamsProxy.sAppInfo.getAppName());

        String token = BaseLibAppParamsProxy.sInit.getToken();
        // A null or empty token adds neither token header, and the request still goes out.
        if (!TextUtils.isEmpty(token)) {
            builder.header(TOKEN, token);
            builder.header(SECURITY_TOKEN, token);
        }
        return chain.proceed(builder.build());
    }

    /**
     * Returns an empty map, not null, when there is no token.
     */
    public static Map<String, String> buildTokenMap() {
        Map<String, String> map = new HashMap<>();
        String token = BaseLibAppParamsProxy.sInit.getToken();
        if (!TextUtils.isEmpty(token)) {
            map.put(TOKEN, token);
            map.put(SECURITY_TOKEN, token);
        }
        return map;
    }
}
