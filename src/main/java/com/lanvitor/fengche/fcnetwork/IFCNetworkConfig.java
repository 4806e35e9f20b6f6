package com.lanvitor.fengche.fcnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import okhttp3.Interceptor;

/**
 * @see com.lanvitor.fengche.fcnetwork.FCNetwork     FCNetwork执行类
 *
 * FCNetwork 配置提供给外部可操作的接口
 */
public interface IFCNetworkConfig {

    //配置头部信息，并在头部拦截器之后追加额外的拦截器
    void fcNetworkConfig(@NonNull IHeaderExtra iHeaderExtra, @Nullable List<Interceptor> networkInterceptors);

}
