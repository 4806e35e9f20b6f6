/*
 * Adds headers to each outgoing request from sources in a fixed order: first the global default
 * map, then the IHeaderExtra compile map, then the dynamic token and push ID when they are
 * non-empty. Because each header call replaces an earlier value of the same name, later sources
 * win. A static field keeps the most recent interceptor so that getToken can read its token.
 */
package com.lanvitor.fengche.fcnetwork;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Description:  为所有网络请求添加头部信息的拦截器
 */

 class HeaderInterceptor implements Interceptor {

    @NonNull
    private final IHeaderExtra mIHeaderExtra;

    /**
     * Use to quick access token
     */
    static String getToken() {
        if (INSTANCE == null) {
            return "";
        }
        return INSTANCE.mIHeaderExtra.getDynamicToken();
    }

    /**
     * Replaced on every getInstance call, so it follows the interceptor most recently installed by
     * FCNetwork.
     */
    private static HeaderInterceptor INSTANCE;

    static HeaderInterceptor getInstance(@NonNull IHeaderExtra iHeaderExtra) {
        INSTANCE = new HeaderInterceptor(iHeaderExtra);
        return INSTANCE;
    }

    /**
     * 禁止外部直接调用构造函数
     */
    private HeaderInterceptor(@NonNull IHeaderExtra iHeaderExtra) {
        this.mIHeaderExtra = iHeaderExtra;
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request.Builder originalRequest = chain.request().newBuilder();

        //读取默认的配置头部信息
        for (String key : FCDefaultHeaderMap.getDefaultInstance().keySet()) {
            // Request.Builder.header replaces any existing value with that name, so these defaults
            // also override headers the call itself set.
            originalRequest.header(key, FCNetUtil.parseDefaultHeaderValue(key, FCDefaultHeaderMap.getDefaultInstance()));
        }

        //增加默认的头部信息
        ArrayMap<String, String> compileArrayMap = mIHeaderExtra.getCompileHeaderExtra();

        for (String key :
                compileArrayMap.keySet()) {

            //测验默认Key值的重复使用情况，compile头部会覆盖默认头部
            checkDuplicationKeyAndWarning(key, compileArrayMap);
            // A compile-map key that equals a default key overwrites the default value set in the
            // loop above.
            originalRequest.header(key, FCNetUtil.parseDefaultHeaderValue(key, compileArrayMap));
        }

        // The token is read on every request, so a changed token takes effect without rebuilding
        // the client; it is sent under two header names.
        String token = mIHeaderExtra.getDynamicToken();
        if (!TextUtils.isEmpty(token)) {
            originalRequest.header("TT", token);
            originalRequest.header("_security_token", token);
        }

        String jPushId = mIHeaderExtra.getDynamicJPushID();
        if (!TextUtils.isEmpty(jPushId)) {
            originalRequest.header("jPushId", jPushId);
        }

        return chain.proceed(originalRequest.build());
    }

    /**
     * 调试模式下，Header中的Key与默认头部重复时输出警告
     */
    private void checkDuplicationKeyAndWarning(final String parseKey,
                                               final ArrayMap<String, String> compileArrayMap) {
        // Warns only when FCNetUtil.isDebug is true for the compile map and the key also exists in
        // the default map.
        if (FCNetUtil.isDebug(compileArrayMap)
                && FCDefaultHeaderMap.getDefaultInstance().containsKey(parseKey)) {
            String message = String.format("The register Key %s duplicated by mIHeaderExtra Implementation K=%s : V=%s", parseKey, parseKey, compileArrayMap.get(parseKey));
            Log.w(FCNetwork.TAG, message);
        }
    }
}
