/*
 * Queries the heatmap data for one page. The static factory packs the query parameters into a form
 * body and fixes the query endpoint at that moment. makeRequest turns them into a POST. The two
 * result hooks then report through the caller's Callback, either with a HeatMapModel decoded by
 * Gson or with a failure code.
 */
package com.lanvitor.android.sdk.heatmap.lib.net;

import com.google.gson.Gson;
import com.lanvitor.android.sdk.heatmap.lib.model.HeatMapModel;
import com.lanvitor.android.sdk.heatmap.lib.util.Logger;
import com.lanvitor.android.sdk.net.BaseSendImp;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 获取页面的网络请求数据
 *
 */

public class HeatMapGetImp extends BaseSendImp<RequestBody> {

    private static final String TAG = "NetReq-HM-GetImpl";

    private Callback<HeatMapModel> mCallback;
    private String mUrl;
    private RequestBody mBody;

    /**
     * Stays null unless the debug level is 2 when makeRequest runs.
     */
    private String reqID; // 本次请求ID，仅在测试模式下生成，日志用

    public static HeatMapGetImp getInstance(Callback<HeatMapModel> callback, String pageId, String phone,
                                            String userType, String start, String end) {
        // Null arguments are sent as empty strings, so every field is always present in the body;
        // os is always Android.
        RequestBody body = new FormBody.Builder()
                .add("pageId", pageId == null ? "" : pageId)
                .add("os", "Android")
                .add("phone", phone == null ? "" : phone)
                .add("userType", userType == null ? "" : userType)
                .add("start", start == null ? "" : start)
                .add("end", end == null ? "" : end)
                .build();
        Logger.d(TAG, "PageId=" + pageId + ",Phone=" + phone + ",UserType=" + userType + ",Start=" + start + ",End=" + end);
        // The endpoint is resolved here rather than in makeRequest, so a later HeatMapApi.setDebug
        // call does not change this instance's URL.
        return new HeatMapGetImp(callback, HeatMapApi.getApiServerUrl(), body);
    }

    private HeatMapGetImp(Callback<HeatMapModel> callback, String url, RequestBody body) {
        mUrl = url;
        mBody = body;
        mCallback = callback;
    }

    @Override
    public Request makeRequest() {
        Request request = new Request.Builder()
                .post(mBody)
                .url(mUrl)
                .build();
        if (Logger.getDebugLevel() == 2) {
            // Joins the request's hashCode with the MD5 hex of the URL, so the before, failure and
            // response log lines of one request can be matched.
            reqID = request.hashCode() + "/" + md5(mUrl);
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
        // Transport errors are reported as CODE_NET (-1), which cannot collide with an HTTP
        // status.
        mCallback.onFailure(Callback.CODE_NET, t);
    }

    @Override
    public void onResponse(Call call, Response rsp) {
        if (Logger.getDebugLevel() == 2) {
            Logger.d(TAG, "Req onResponse(" + rsp.code() + ") -> " + reqID);
        }
        if (rsp.isSuccessful()) {
            try {
                // Reading, parsing and onSuccess share one try, so a read error, malformed JSON or
                // an exception thrown by the callback's onSuccess are all reported as CODE_PARSE
                // (-2).
                String json = rsp.body().string();
                HeatMapModel model = new Gson().fromJson(json, HeatMapModel.class);
                mCallback.onSuccess(model);
            } catch (Exception e) {
                mCallback.onFailure(Callback.CODE_PARSE, e);
            }
        } else {
            // Non-2xx replies pass the HTTP status itself, e.g. 500, with a null Throwable, so
            // callers can tell them apart from the negative codes.
            mCallback.onFailure(rsp.code(), null);
        }
    }

    /**
     * Returns the lowercase 32-character hex MD5 of the UTF-8 bytes, or null if the digest fails;
     * here it only feeds the log ID.
     */
    private static String md5(String key) {
        StringBuilder sb = new StringBuilder();
        try {
            MessageDigest msgDigest = MessageDigest.getInstance("MD5");
            msgDigest.update(key.getBytes(Charset.forName("UTF-8")));
            byte[] digest = msgDigest.digest();

            for (int i = 0; i < digest.length; i++) {
                int v = digest[i];
                // Java bytes are signed, so negative values are shifted into 0..255, e.g. -1
                // becomes 255 and prints as ff.
                if (v < 0) {
                    v += 256;
                }
                // Values below 16 get a leading zero so every byte gives two hex digits, e.g. 10
                // prints 0a rather than a.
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

    /**
     * Failure codes are either the negative constants below or an HTTP status from the server.
     */
    public interface Callback<T> {
        int CODE_NET = -1;
        int CODE_PARSE = -2;
        void onSuccess(T t);
        void onFailure(int code, Throwable t);
    }
}
