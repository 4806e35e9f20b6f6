/*
 * Reports recorded progress from one file by having HeatMapUtil encode the file into a GET URL.
 * When the server's answer means the file should not be sent again, the file is removed. After
 * each response the sender cleans itself and goes back to HeatMapSendFactoryImp's pool. onFailure
 * keeps the file and does not return the sender to the pool.
 */
package com.lanvitor.android.sdk.heatmap.lib.net;

import android.text.TextUtils;

import com.lanvitor.android.sdk.heatmap.lib.HeatMapUtil;
import com.lanvitor.android.sdk.heatmap.lib.util.Logger;
import com.lanvitor.android.sdk.net.BaseSendImp;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 发送记录的进度到服务端
 */

public class HeatMapSendImp extends BaseSendImp<File> {

    private static final String TAG = "NetReq-HM-SendImpl";

    private String reqID; // 本次请求ID，仅在测试模式下生成，日志用

    public static HeatMapSendImp getInstance(File file) {
        return new HeatMapSendImp(file);
    }

    private HeatMapSendImp(File file) {
        super();
        setRequestSource(file);
    }

    @Override
    public Request makeRequest() {
        String url = HeatMapUtil.makeGetUrl(getRequestSource());
        // A null or empty URL makes makeRequest return null, so no request is built for this file.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Logger.v(TAG, "Url(" + url.length() + ")->" + url);
        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();
        if (Logger.getDebugLevel() == 2) {
            // The MD5 of the URL ties the before, failure and response log lines of one request
            // together.
            reqID = request.hashCode() + "/" + md5(url);
            Logger.d(TAG, "Req before -> " + reqID);
        }
        return request;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        super.onFailure(call, t);
        if (Logger.getDebugLevel() == 2) {
            Logger.d(TAG, "Req onFailure -> " + reqID);
        }
    }

    @Override
    public void onResponse(Call call, Response rsp) {
        if (Logger.getDebugLevel() == 2) {
            Logger.d(TAG, "Req onResponse(" + rsp.code() + ") -> " + reqID);
        }
        // Success or any 4xx, e.g. 404 / 100 = 4, deletes the file; 3xx and 5xx leave it on disk.
        // The result of delete is not checked.
        if (rsp.isSuccessful()) {
            getRequestSource().delete();
        } else {
            int code = rsp.code();
            if (code / 100 == 4) { // 客户端请求失败，不必重试，直接删除
                getRequestSource().delete();
            }
        }
        // Reached on every response, so an answered sender is always back in the pool, whether or
        // not its file was kept.
        HeatMapSendFactoryImp.getINSTANCE().recycle(cleanMyself());
    }

    private static String md5(String key) {
        StringBuilder sb = new StringBuilder();
        try {
            MessageDigest msgDigest = MessageDigest.getInstance("MD5");
            msgDigest.update(key.getBytes(Charset.forName("UTF-8")));
            byte[] digest = msgDigest.digest();

            for (int i = 0; i < digest.length; i++) {
                int v = digest[i];
                if (v < 0) {
                    v += 256;
                }
                if (v < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(v));
            }
        } catch (Exception e) {
            return null;
        }
        return sb.toString();
    }
}
