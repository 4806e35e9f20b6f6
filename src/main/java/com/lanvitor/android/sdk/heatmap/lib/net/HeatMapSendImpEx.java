/*
 * Alternate progress sender that builds one GET URL from a list of SendInfoModel entries instead
 * of from a file. Each instance comes from getInstance, with no factory or pool. It deletes
 * nothing and never recycles itself. Neither result hook calls the base class, so both only write
 * debug-level log lines.
 */
package com.lanvitor.android.sdk.heatmap.lib.net;

import android.text.TextUtils;

import com.lanvitor.android.sdk.heatmap.lib.HeatMapUtil;
import com.lanvitor.android.sdk.heatmap.lib.model.SendInfoModel;
import com.lanvitor.android.sdk.heatmap.lib.util.Logger;
import com.lanvitor.android.sdk.net.BaseSendImp;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 发送记录的进度到服务端的备用方案。
 */

public class HeatMapSendImpEx extends BaseSendImp<List<SendInfoModel>> {

    private static final String TAG = "NetReq-HM-SendImplEx";

    private String reqID; // 本次请求ID，仅在测试模式下生成，日志用

    /**
     * Each call creates a new sender and stores the list as its request source.
     */
    public static HeatMapSendImpEx getInstance(List<SendInfoModel> sendList) {
        return new HeatMapSendImpEx(sendList);
    }

    private HeatMapSendImpEx(List<SendInfoModel> sendList) {
        super();
        setRequestSource(sendList);
    }

    @Override
    public Request makeRequest() {
        String url = HeatMapUtil.makeGetUrl(getRequestSource());
        // A null or empty URL makes makeRequest return null, so no request is built for this list.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Logger.v(TAG, "Url(" + url.length() + ")->" + url);
        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();
        if (Logger.getDebugLevel() == 2) {
            // Matches this request's log lines by its hashCode and the MD5 of its URL.
            reqID = request.hashCode() + "/" + md5(url);
            Logger.d(TAG, "Req before -> " + reqID);
        }
        return request;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Unlike the file senders, super.onFailure is not called here, so a failure only logs at
        // debug level 2.
        if (Logger.getDebugLevel() == 2) {
            Logger.d(TAG, "Req onFailure -> " + reqID);
        }
    }

    @Override
    public void onResponse(Call call, Response rsp) {
        if (Logger.getDebugLevel() == 2) {
            Logger.d(TAG, "Req onResponse(" + rsp.code() + ") -> " + reqID);
        }
    }

    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes, two digits per byte, or null if the digest
     * fails.
     */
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
