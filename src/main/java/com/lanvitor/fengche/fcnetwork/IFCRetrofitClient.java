/*
 * Gets Retrofit instances by base URL in four variants, each cached per URL in its own pool by
 * FCNetwork. The factories passed on the first call for a URL stay in effect until that URL is
 * cleared with clearOldRetrofitInstance or clearAllOldRetrofitInstance.
 */
package com.lanvitor.fengche.fcnetwork;

import androidx.annotation.NonNull;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * @see com.lanvitor.fengche.fcnetwork.FCNetwork     FCNetwork执行类
 *
 * {@link #clearOldRetrofitInstance(String)} 删除当前baseUrl下缓存的Retrofit实例
 *
 */
public interface IFCRetrofitClient {

    void clearOldRetrofitInstance(@NonNull String baseUrl);

    //清除所有缓存的Retrofit实例
    void clearAllOldRetrofitInstance();

    Retrofit getFCRetrofitClient(@NonNull String baseUrl);

    Retrofit getFCRetrofitClient(@NonNull String baseUrl, @NonNull CallAdapter.Factory callAdapterFactory);

    Retrofit getFCRetrofitClient(@NonNull String baseUrl, @NonNull Converter.Factory converterFactory);

    Retrofit getFCRetrofitClient(@NonNull String baseUrl, @NonNull Converter.Factory converterFactory, @NonNull CallAdapter.Factory callAdapterFactory);
    
}
