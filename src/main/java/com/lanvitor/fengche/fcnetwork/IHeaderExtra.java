package com.lanvitor.fengche.fcnetwork;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

/**
 * Description: 重要类！ 用来生成网络头部信息 {@link HeaderInterceptor}
 * <p>
 * 注意每次网络请求重调用的情况
 */

public interface IHeaderExtra {

    /**
     * 固定的头部参数 {@link ArrayMap}
     */
    @NonNull
    ArrayMap<String, String> getCompileHeaderExtra();

    /**
     * 动态的token，每次请求时获取
     */
    @NonNull
    String getDynamicToken();

    /**
     * 获取JPushID字段
     */
    @NonNull
    String getDynamicJPushID();

}
