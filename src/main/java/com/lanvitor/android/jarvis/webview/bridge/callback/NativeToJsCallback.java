package com.lanvitor.android.jarvis.webview.bridge.callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * The page's answer to an event sent from native, converted to T (a String type gets the raw map).
 */
public abstract class NativeToJsCallback<T> {

    public abstract void onCallBack(String name, T data);

    public Type getToType() {
        // Only the direct superclass is read, so T must be given by the class extending this one;
        // otherwise Map.
        Type type = getClass().getGenericSuperclass();
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Map.class;
    }
}
