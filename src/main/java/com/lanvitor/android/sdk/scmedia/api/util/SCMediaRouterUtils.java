package com.lanvitor.android.sdk.scmedia.api.util;

import com.lanvitor.android.router.core.BaseModule;
import com.lanvitor.android.router.core.MethodInfo;
import com.lanvitor.android.router.core.RouteModules;
import com.lanvitor.android.sdk.scmedia.utils.SCMediaLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Calls an SDK's route by module and method name with named parameters, so that the API layer
 * needs no compile-time link to the implementation.
 */
public final class SCMediaRouterUtils {
    private SCMediaRouterUtils() {
    }

    /**
     * Throws IllegalStateException when either the module or the method is not registered. A null
     * params reaches the method as an empty map.
     */
    public static Object call(String module, String method, Map<String, Object> params) {
        BaseModule baseModule = RouteModules.get(module);
        MethodInfo methodInfo = baseModule == null ? null : baseModule.method(method);
        if (methodInfo == null) {
            throw new IllegalStateException("no route " + module + "/" + method);
        }
        return methodInfo.invoke(params == null ? new HashMap<String, Object>() : params);
    }

    /**
     * True when the route was there and ran without an exception.
     */
    public static boolean callNoReturn(String module, String method, Map<String, Object> params) {
        // Any RuntimeException, a missing route included, is logged and becomes false. The route's
        // return value is dropped.
        try {
            call(module, method, params);
            return true;
        } catch (RuntimeException e) {
            SCMediaLog.loge("scmedia-api", "route " + module + "/" + method + " failed: " + e);
            return false;
        }
    }
}
