/*
 * Implements a CheckPolicy that asks a remote version service whether the app should upgrade. The
 * constructor builds the request URL once from the configured server type, app code, sub type and
 * app version, plus a URL-encoded JSON blob of OS level and device model. checkUpgrade adds an
 * optional token header, sends the request asynchronously and maps the reply to an UpgradeInfo
 * through DfcUpgradeUtil. Every listener call is posted to the main thread.
 */
package com.lanvitor.android.sdk.prome.impl;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanvitor.android.sdk.prome.Prome;
import com.lanvitor.android.sdk.prome.check.CheckListener;
import com.lanvitor.android.sdk.prome.check.CheckPolicy;
import com.lanvitor.android.sdk.prome.model.StandResp;
import com.lanvitor.android.sdk.prome.model.UpgradeInfo;
import com.lanvitor.android.sdk.prome.utils.PlatformUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class DfcUpgradePolicy implements CheckPolicy {

    /**
     * Suffix appended to a configured custom host; the built-in environments use the longer api/v1
     * path instead.
     */
    private static final String HOST_SUFFIX = "/app/piebridge/version";
    private static final String HOST_SUFFIX_REIKO = "/api/v1/app/piebridge/version";

    private static final String URL_BASE_DEBUG = "http://upgrade-debug.example";
    private static final String URL_BASE_PREVIEW = "https://upgrade.example";


    private static final String URL_BASE_RELEASE = "https://upgrade.example";

    private static final String URL_DEBUG = URL_BASE_DEBUG + HOST_SUFFIX_REIKO;
    private static final String URL_PREVIEW = URL_BASE_PREVIEW + HOST_SUFFIX_REIKO;
    private static final String URL_RELEASE = URL_BASE_RELEASE + HOST_SUFFIX_REIKO;


    private OkHttpClient client;
    private Handler handler;
    private HttpUrl requestUrl;

    /**
     * 根据构建信息获取serverUrl
     */
    public static String getServerUrl() {
        int serverType = Prome.config.getServerType();

        // 默认为预览环境
        String url;
        // Debug, preview and release map to fixed hosts, and the custom type appends the suffix to
        // the configured host. Any other value uses the configured host when one is set, else
        // preview.
        switch (serverType) {
            case Prome.Config.SERVER_DEBUG:
                url = URL_DEBUG;
                break;
            case Prome.Config.SERVER_PREVIEW:
                url = URL_PREVIEW;
                break;
            case Prome.Config.SERVER_RELEASE:
                url = URL_RELEASE;
                break;
            case Prome.Config.SERVER_CUSTOMER:
                // 拼接已经提供好的服务
                url = Prome.config.getServerHost() + HOST_SUFFIX;
                break;
            default:
                // 默认使用
                url = URL_PREVIEW;
                if (!TextUtils.isEmpty(Prome.config.getServerHost())) {
                    url = Prome.config.getServerHost() + HOST_SUFFIX;
                }
                break;
        }
        return url;
    }

    /**
     * Picks the environment the same way as getServerUrl but returns only the host part, with no
     * path suffix.
     */
    public static String getBaseUrl(){
        int serverType = Prome.config.getServerType();

        // 默认为预览环境
        String url;
        switch (serverType) {
            case Prome.Config.SERVER_DEBUG:
                url = URL_BASE_DEBUG;
                break;
            case Prome.Config.SERVER_PREVIEW:
                url = URL_BASE_PREVIEW;
                break;
            case Prome.Config.SERVER_RELEASE:
                url = URL_BASE_RELEASE;
                break;
            case Prome.Config.SERVER_CUSTOMER:
                // 拼接已经提供好的服务
                url = Prome.config.getServerHost();
                break;
            default:
                // 默认使用
                url = URL_BASE_PREVIEW;
                if (!TextUtils.isEmpty(Prome.config.getServerHost())) {
                    url = Prome.config.getServerHost();
                }
                break;
        }
        return url;

    }

    /**
     * 传递参数
     */
    public DfcUpgradePolicy(OkHttpClient client) {
        this.client = client;
        // Bound to the main looper so results from OkHttp's background callback thread reach the
        // listener on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());

        Map<String, String> params = new HashMap<>();
        params.put("platformVersion", String.valueOf(Build.VERSION.SDK_INT));
        params.put("device", Build.MODEL);

        String paramsStr = "";
        try {
            // Encoded here and added with addEncodedQueryParameter below, so HttpUrl does not
            // encode the JSON a second time.
            paramsStr = URLEncoder.encode(new JSONObject(params).toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // 该异常一般不会发生，忽略之
        }

        // Built once per instance, so config changes after construction do not alter the query;
        // getServerUrl must return a parseable http or https URL here.
        requestUrl = HttpUrl.parse(getServerUrl()).newBuilder()
                .addQueryParameter("appCode", Prome.config.getAppCode())
                .addQueryParameter("subType", Prome.config.getSubType())
                .addQueryParameter("osType", "android")
                .addQueryParameter("version", PlatformUtils.getAppVersion())
                .addEncodedQueryParameter("params", paramsStr).build();

    }


    @Override
    public void checkUpgrade(final CheckListener callback) {

        Request.Builder requestBuilder = new Request.Builder().url(requestUrl);
        // The token header is sent only when a getter is configured and returns a non-empty token.
        if (Prome.config.getTokenGetter() != null && !TextUtils.isEmpty(Prome.config.getTokenGetter().getAppToken())) {
            requestBuilder.addHeader("token", Prome.config.getTokenGetter().getAppToken());
        }

        Request request = requestBuilder.build();

        // enqueue returns at once; onFailure and onResponse run later on an OkHttp worker thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //网络错误
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.checkFailed();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //网络请求成功
                if (response.isSuccessful() && response.body() != null) {
                    // string() reads the whole body into memory, so the response can be closed
                    // before parsing.
                    String bodyStr = response.body().string();
                    response.close();
                    try {
                        JSONObject respJson = new JSONObject(bodyStr);
                        // The raw success flag is checked before the Gson mapping, and again on
                        // the mapped StandResp along with non-null data.
                        if (respJson.optBoolean("success")) {
                            StandResp dfcResp = new Gson()
                                    .fromJson(bodyStr, StandResp.class);

                            if (dfcResp.isSuccess() && dfcResp.getData() != null) {
                                final UpgradeInfo upgradeInfo = DfcUpgradeUtil.map(dfcResp.getData());
                                // Strategy 0 from DfcUpgradeUtil means no upgrade; 1 to 3 go to
                                // hasUpgrade.
                                if (upgradeInfo.getUpgradeStrategy() != 0) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.hasUpgrade(upgradeInfo);
                                        }
                                    });
                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.noUpgrade();
                                        }
                                    });

                                }
                                // Returning here is the only way to skip the checkFailed post
                                // below. A non-2xx status, missing body, false success flag, null
                                // data or any parse exception all fall through to it.
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //服务返回异常
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.checkFailed();
                    }
                });
            }
        });
    }
}
