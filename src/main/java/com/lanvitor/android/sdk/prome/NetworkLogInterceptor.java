package com.lanvitor.android.sdk.prome;

import com.lanvitor.android.sdk.prome.utils.PromeLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request of the SDK's client with its answer's status and time (debug mode only).
 */
class NetworkLogInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // nanoTime is monotonic, so clock changes do not skew the duration.
        long start = System.nanoTime();
        PromeLog.i("--> " + request.method() + " " + request.url());
        // If the call throws, no "<--" line is logged and the exception passes on.
        Response response = chain.proceed(request);
        // Integer division truncates; 2,500,000 ns logs as 2ms.
        PromeLog.i("<-- " + response.code() + " " + request.url() + " (" + (System.nanoTime() - start) / 1000000 + "ms)");
        return response;
    }
}
