package com.lanvitor.android.router.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Calls a module's method with the parsed parameters, adding the Context (key null) and, when the
 * method declares one, a request code under which the callback waits for the target's result.
 */
public class MethodCallable implements NoExceptionCallable<Object> {
    private final MethodInfo mMethodInfo;
    private final Map<String, Object> mParams;

    public MethodCallable(MethodInfo methodInfo, Map<String, Object> params) {
        mMethodInfo = methodInfo;
        // A null map becomes an empty one, so call never sees null.
        mParams = params == null ? new HashMap<String, Object>() : params;
    }

    public MethodInfo getMethodInfo() {
        return mMethodInfo;
    }

    public Map<String, Object> getParams() {
        return mParams;
    }

    @Override
    public Object call(Context context) {
        return call(context, null);
    }

    @Override
    public Object call(Context context, Callback callback) {
        // A copy, so the context and request code added below do not build up in mParams across
        // calls.
        Map<String, Object> params = new HashMap<>(mParams);
        params.put(Router.Param.Context, context);
        // A request code is added only for methods that declare a parameter under that key.
        if (mMethodInfo.paramInfo(Router.Param.RequestCode) != null) {
            params.put(Router.Param.RequestCode, newRequestCode(callback));
        }
        return mMethodInfo.invoke(params);
    }

    /**
     * Takes the next request code and registers the callback under it.
     */
    int newRequestCode(Callback callback) {
        // Used by ActivityCallable too, which always needs a code.
        int requestCode = Router.getRequestCodeGenerator().requestCodeOf(mMethodInfo);
        if (callback != null) {
            Router.CallbackManager.addCallback(requestCode, callback);
        }
        return requestCode;
    }
}
