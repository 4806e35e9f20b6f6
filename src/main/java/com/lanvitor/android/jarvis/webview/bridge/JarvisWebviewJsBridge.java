package com.lanvitor.android.jarvis.webview.bridge;

import com.lanvitor.android.jarvis.webview.bridge.callback.JsToNativeCallBack;
import com.lanvitor.android.jarvis.webview.core.JarvisWebviewFragment;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A bridge the page calls by name. F is what the page sends (converted from its JSON, or its text
 * when F is String), T what the bridge answers; both are read from the subclass's type arguments.
 */
public abstract class JarvisWebviewJsBridge<F, T> implements Bridge {

    public abstract void onTriggered(JarvisWebviewFragment fragment, String whereFrom, F param, JsToNativeCallBack<T> callBack);

    public Type getFromType() {
        return typeArgument(0);
    }

    public Type getToType() {
        return typeArgument(1);
    }

    private Type typeArgument(int index) {
        Class<?> c = getClass();
        // Climbs to the direct subclass, because only its declared superclass carries F and T; a
        // deeper subclass would otherwise see its own parent.
        while (c.getSuperclass() != JarvisWebviewJsBridge.class) {
            c = c.getSuperclass();
        }
        Type type = c.getGenericSuperclass();
        // A raw subclass declares no type arguments, so the type falls back to Object.
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[index] : Object.class;
    }
}
