/*
 * Null-object IHeaderExtra with no compile headers and an empty token and push ID, so
 * HeaderInterceptor adds nothing from it. Holder keeps one shared instance.
 */
package com.lanvitor.fengche.fcnetwork;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

/**
 * Description: 该类描述用于获取null对象，不包含任何的头部信息。但是不能为null，防止空指针异常
 */

 class EmptyHeaderExtraImp implements IHeaderExtra {

     /**
      * 空对象的持有类，只生成静态的常量
      */
     public static final class Holder {
         public static final EmptyHeaderExtraImp EMPTY_INSTANCE = new EmptyHeaderExtraImp();
     }

    @NonNull
    @Override
    public ArrayMap<String, String> getCompileHeaderExtra() {
        // A new map is returned on each call, so a caller that changes it cannot affect other
        // callers.
        return new ArrayMap<>();
    }

    @NonNull
    @Override
    public String getDynamicToken() {
        return "";
    }

    @NonNull
    @Override
    public String getDynamicJPushID() {
        return "";
    }
}
