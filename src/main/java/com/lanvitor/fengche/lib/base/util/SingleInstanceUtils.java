package com.lanvitor.fengche.lib.base.util;

import com.lanvitor.fengche.lib.base.BaseLibAppParamsProxy;
import com.lanvitor.fengche.lib.base.retrofit.AddTokenInterceptor;
import com.lanvitor.fengche.lib.base.retrofit.ConnectStateInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient of the base library: every request carries the app headers and token, and
 * debug builds log each exchange.
 */
public class SingleInstanceUtils {

    private static volatile OkHttpClient sOkHttpClient;

    public static OkHttpClient getOkhttpClientInstance() {
        if (sOkHttpClient == null) {
            synchronized (SingleInstanceUtils.class) {
                if (sOkHttpClient == null) {
                    // Built once, so timeouts and interceptors stay fixed for the process.
                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .addInterceptor(new AddTokenInterceptor());
                    // Debug is read only when the client is built; if sInit is still null then,
                    // logging stays off for good.
                    if (BaseLibAppParamsProxy.sInit != null && BaseLibAppParamsProxy.sInit.isDebug()) {
                        builder.addInterceptor(new ConnectStateInterceptor());
                    }
                    sOkHttpClient = builder.build();
                }
            }
        }
        return sOkHttpClient;
    }
}
