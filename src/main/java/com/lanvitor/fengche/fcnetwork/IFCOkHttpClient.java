/*
 * Client-level operations on FCNetwork: token lookup, adding default headers and interceptors, and
 * getting or rebuilding the shared OkHttpClient. Adding interceptors rebuilds the client and
 * clears the cached Retrofit instances.
 */
package com.lanvitor.fengche.fcnetwork;

import androidx.annotation.Nullable;

import com.lanvitor.fengche.fcnetwork.param.HeaderMap;

import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * @see com.lanvitor.fengche.fcnetwork.FCNetwork     FCNetwork执行类
 * OkHttpClient是我们网络请求最基础的三方库，可以直接访问到最基础的网络请求。
 */
public interface IFCOkHttpClient {

    String getToken();
    
    void registerExtHeader(@Nullable HeaderMap headerMap);

    void addExtraInterceptor(@Nullable List<Interceptor> networkInterceptors);

    OkHttpClient getOkHttpClientInstance();

    void resetFcOkHttpClient();
}
