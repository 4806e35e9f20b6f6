package com.lanvitor.android.router.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the activity of an ActivityMethodInfo and returns the request code it was started with.
 */
public final class ActivityCallable extends MethodCallable {

    public ActivityCallable(ActivityMethodInfo methodInfo, Map<String, Object> params) {
        super(methodInfo, params);
    }

    @Override
    public Integer call(Context context) {
        return call(context, null);
    }

    @Override
    public Integer call(Context context, Callback callback) {
        // A request code is always taken, even without a callback, because the activity receives
        // it as an extra.
        int requestCode = newRequestCode(callback);
        // A copy, so the context and request code never enter the stored parameters.
        Map<String, Object> params = new HashMap<>(getParams());
        params.put(Router.Param.Context, context);
        params.put(Router.Param.RequestCode, requestCode);
        getMethodInfo().invoke(params);
        return requestCode;
    }
}
