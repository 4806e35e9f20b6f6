package com.lanvitor.android.router.core;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One route request: a module, a method and its parameters, either raw (the name, value pairs of
 * a query string, parsed later by the ParamParser) or already typed in a map.
 */
public final class RouteIntent {
    private final String mModuleName;
    private final String mMethodName;
    /**
     * Exactly one of mRawParams and mParams is non-null, and that decides isRawParams.
     */
    private final List<String> mRawParams;
    private final Map<String, Object> mParams;

    private RouteIntent(String moduleName, String methodName, List<String> rawParams, Map<String, Object> params) {
        mModuleName = moduleName;
        mMethodName = methodName;
        mRawParams = rawParams;
        mParams = params;
    }

    public static RouteIntent createWithRawParams(@NonNull String moduleName, @NonNull String methodName, List<String> nameAndValues) {
        return new RouteIntent(moduleName, methodName,
                nameAndValues == null ? Collections.<String>emptyList() : nameAndValues, null);
    }

    public static RouteIntent createWithParams(@NonNull String moduleName, @NonNull String methodName, Map<String, ?> params) {
        // Copied, so later changes to the caller's map do not reach the intent.
        return new RouteIntent(moduleName, methodName, null,
                params == null ? new HashMap<String, Object>() : new HashMap<String, Object>(params));
    }

    public String getModuleName() {
        return mModuleName;
    }

    public String getMethodName() {
        return mMethodName;
    }

    public boolean isRawParams() {
        return mRawParams != null;
    }

    public boolean hasParams() {
        return isRawParams() ? !mRawParams.isEmpty() : !mParams.isEmpty();
    }

    /**
     * Name, value pairs; empty for a typed intent.
     */
    public List<String> getRawParams() {
        return mRawParams == null ? Collections.<String>emptyList() : mRawParams;
    }

    /**
     * Typed parameters; empty for a raw intent.
     */
    public Map<String, Object> getParams() {
        // For a raw intent this is a new map on each call, so writes to it are lost.
        return mParams == null ? new HashMap<String, Object>() : mParams;
    }

    @Override
    public String toString() {
        return mMethodName + "/" + mModuleName + (isRawParams() ? mRawParams : mParams);
    }
}
