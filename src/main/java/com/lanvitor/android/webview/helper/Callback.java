/*
 * Abstract receiver for bridge payloads: subclasses handle a Tower of the declared type, and
 * getClassType reports that type so callers can convert raw data to it.
 */
package com.lanvitor.android.webview.helper;

import com.lanvitor.android.webview.Tower;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class Callback<T> {
    public abstract void call(Tower<T, Object> tower);

    /**
     * Needs a subclass that names a concrete type argument directly, e.g. new Callback<User>(){}
     * yields User.
     */
    public Type getClassType() {
        Type superClass = getClass().getGenericSuperclass();
        //noinspection ConstantConditions, UnnecessaryLocalVariable
        Type type = ((ParameterizedType)superClass).getActualTypeArguments()[0];
        return type;
    }
}
