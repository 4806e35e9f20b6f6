/*
 * Uploads one log file as JSON to the log endpoint and deletes the file once the server's answer
 * means it should not be sent again. makeRequest reads the endpoint and converts the file to JSON
 * each time it runs. onResponse decides whether to delete, then cleans the sender and returns it
 * to HeatMapPostFactoryImp's pool so it can carry a later file. onFailure keeps the file and does
 * not return the sender to the pool.
 */
package com.lanvitor.android.sdk.heatmap.lib.net;

import com.google.gson.Gson;
import com.lanvitor.android.sdk.heatmap.lib.HeatMapUtil;
import com.lanvitor.android.sdk.heatmap.lib.model.BaseModel;
import com.lanvitor.android.sdk.heatmap.lib.util.Logger;
import com.lanvitor.android.sdk.net.BaseSendImp;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 发送日志
 */

public class HeatMapPostImp extends BaseSendImp<File> {

    private static final String TAG = "NetReq-HM-PostImpl";

    private String reqID; // 本次请求ID，仅在测试模式下生成，日志用

    public static HeatMapPostImp getInstance(File file) {
        return new HeatMapPostImp(file);
    }

    private HeatMapPostImp(File file) {
        super();
        setRequestSource(file);
    }

    @Override
    public Request makeRequest() {
        // The URL is read per request, so the current debug setting applies even to a reused
        // sender.
        final String url = HeatMapApi.getPostServer();
        Logger.v(TAG, "Url->" + url);
        final String json = HeatMapUtil.makeJsonData(getRequestSource());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .build();
        if (Logger.getDebugLevel() == 2) {
            // Hashing the URL plus the JSON gives different files different IDs even though they
            // share one URL.
            reqID = request.hashCode() + "/" + md5(url + json);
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
        boolean delLogFile = false;
        if (rsp.isSuccessful()) {
            delLogFile = true;
        } else {
            int code = rsp.code();
            // Any 4xx means the request itself was rejected, e.g. 413 / 100 = 4, so resending the
            // same file cannot help; 5xx and other codes leave the file on disk.
            if (code / 100 == 4) { // 客户端请求失败，不必重试，直接删除
                delLogFile = true;
            }
        }
        if (delLogFile) {  // 请求结束，删除要发送的日志文件
            // The file is deleted before the reply body is read, so a bad or empty reply can only
            // log a warning and never keeps the file.
            getRequestSource().delete();
            try {
                String json = rsp.body().string();
                BaseModel bm = new Gson().fromJson(json, BaseModel.class);
                // A body-level failure is logged only when the code is not 200 and success is also
                // false. An empty body makes Gson return null, and the resulting exception is
                // logged by the catch.
                if (bm.code != 200 && !bm.success) {
                    Logger.w(TAG, "Req process failure (" + bm.code + "/" + bm.msg + ")");
                }
            } catch (Exception e) {
                Logger.w(TAG, e);
            }
        }
        // Runs on every response path, including when the file is kept, so each answered sender
        // goes back to the pool.
        HeatMapPostFactoryImp.getINSTANCE().recycle(cleanMyself());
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
