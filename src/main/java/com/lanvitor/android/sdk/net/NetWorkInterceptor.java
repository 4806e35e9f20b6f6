/*
 * Short-circuits requests once NetWorkUtil reports too many consecutive failures. It answers with
 * a synthetic 500 response with an empty body instead of reaching the network.
 */
package com.lanvitor.android.sdk.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 对所有网络请求添加一个拦截机制
 */

public class NetWorkInterceptor implements Interceptor {
    /**
     * One builder is shared by all blocked calls. request(request) overwrites the previous call's
     * request before each build.
     */
    private Response.Builder mErrorResBuilder = new Response.Builder()
            .protocol(Protocol.HTTP_1_1)
            .code(500)
            .message("NetWork Fail Times Has Been Over Limited 10")
            .body(ResponseBody.create(null, ""));

    @Override public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (NetWorkUtil.canBeRequest()) {
            return chain.proceed(request);
        } else {
            //返回一个假的返回结果
            return mErrorResBuilder.request(request).build();
        }
    }

}
