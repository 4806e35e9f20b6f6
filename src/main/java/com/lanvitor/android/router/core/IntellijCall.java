package com.lanvitor.android.router.core;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a route in code: IntellijCall.create(module, method).put(name, value)....call(context).
 * It runs the same as the protocol string form, with its values already typed.
 */
public final class IntellijCall {
    private final String mModuleName;
    private final String mMethodName;
    /**
     * A name put twice keeps the last value.
     */
    private final Map<String, Object> mParams = new HashMap<>();

    private IntellijCall(String moduleName, String methodName) {
        mModuleName = moduleName;
        mMethodName = methodName;
    }

    public static IntellijCall create(@NonNull String moduleName, @NonNull String methodName) {
        return new IntellijCall(moduleName, methodName);
    }

    public IntellijCall put(String name, Object value) {
        mParams.put(name, value);
        return this;
    }

    public Object call(Context context) {
        return call(context, null);
    }

    public Object call(Context context, Callback callback) {
        // The parameters are copied into the intent, so later put calls do not change a call
        // already made.
        return Router.parse(RouteIntent.createWithParams(mModuleName, mMethodName, mParams)).call(context, callback);
    }
}
