/*
 * Sends event data asynchronously through one shared OkHttp client and keeps a static count of
 * consecutive network failures. A caller-supplied ISend builds the request and receives the
 * outcome. Timeouts are retried up to its needRetryTimes. Timeouts and connection errors raise the
 * failure count only when limiting is switched on. NetWorkInterceptor consults canBeRequest to
 * block calls once the count passes 10.
 */
package com.lanvitor.android.sdk.net;

import android.util.Log;

import com.lanvitor.android.sdk.net.func.ISend;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络工具类
 */
public class NetWorkUtil {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Both run once per call; NetWorkInterceptor runs first, so a blocked call is answered before
     * any connection is made.
     */
    private static OkHttpClient HTTP_INSTANCE =
            new OkHttpClient.Builder()
                    .addInterceptor(new NetWorkInterceptor())
                    .addInterceptor(new HeaderInterceptor())
                    .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                    .writeTimeout(10, TimeUnit.SECONDS)//设置写的超时时间
                    .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
                    .build();


    private static final int READ_TIMEOUT = 10; //读操作超时时间【秒】
    private static final int WRITE_TIMEOUT = 10;//写操作 超时时间【秒】
    private static final int CONNECT_TIMEOUT = 10;//连接超时时间【秒】

    /**
     * Off by default, so the count never grows until setsNeedLimitFailTime(true) is called.
     */
    private static boolean S_NEED_LIMIT_FAIL_TIME = false;//是否需要统计失败次数以限制后续请求
    private static int SERIES_FAIL_TIMES = 0;        //记录连续发生网络失败的个数【如果超过10个，就直接返回联网失败】

    public static void setsNeedLimitFailTime(boolean needLimitFailTime) {
        S_NEED_LIMIT_FAIL_TIME = needLimitFailTime;
    }

    /**
     * 在需要限制时增加连续错误次数
     */
    private static void addFailTimes() {
        if (S_NEED_LIMIT_FAIL_TIME) {
            SERIES_FAIL_TIMES++;
        }
    }

    /**
     * Allows calls while the count is at most 10, so the 11th consecutive counted failure starts
     * blocking.
     */
    public static boolean canBeRequest() {
        return SERIES_FAIL_TIMES <= 10;
    }

    public static void resetFailTime() {
        SERIES_FAIL_TIMES = 0;//重设错误个数
    }

    /**
     * <P>打点数据数据上送</P>
     *
     * @param sendDataImp 数据上送的回调
     */
    public static void sendEventData(ISend sendDataImp) {
        if (sendDataImp == null) return;
        final Request request = sendDataImp.makeRequest();
        if (request == null) return;
        // Acts as a counter shared by this callback across retries: one "T" is appended per
        // timeout, so its length equals the timeouts seen so far.
        final StringBuffer tryTimes = new StringBuffer("");
        Call call = HTTP_INSTANCE.newCall(request);
        call.enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                // The cause is checked too, because a timeout can arrive wrapped in another
                // IOException.
                if (e instanceof SocketTimeoutException || e.getCause() instanceof SocketTimeoutException) {
                    tryTimes.append("T");
                    if (tryTimes.length() <= sendDataImp.needRetryTimes()) {
                        Log.d("NetLib", "Request failure to retry (" + tryTimes.length() + ")" + " -> " + e.getClass().getName());
                        // Re-enqueues the same request with this same callback, so tryTimes keeps
                        // counting. With needRetryTimes 1, the first timeout gives length 1 and
                        // retries, and the second gives length 2 and stops.
                        HTTP_INSTANCE.newCall(request).enqueue(this);
                    }
                    addFailTimes();
                } else if (e instanceof ConnectException || e.getCause() instanceof ConnectException) {//无网络链接
                    addFailTimes();
                }
                // This is reached for every failure, including timeouts that were just retried, so
                // the ISend may see several failures for one send.
                sendDataImp.onFailure(call, e);
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                // Any response clears the failure count, including a non-2xx code or the synthetic
                // 500 from NetWorkInterceptor.
                resetFailTime();
                sendDataImp.onResponse(call, response);
            }

        });
    }

}
