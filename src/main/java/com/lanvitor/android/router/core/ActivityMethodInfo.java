package com.lanvitor.android.router.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A route that opens an activity: every parameter becomes an extra under its name, and the request
 * code goes under "__RouterId__" so that the screen can answer through Router.invokeCallback.
 */
public class ActivityMethodInfo extends MethodInfo {
    public static final String OPEN = "open";
    public static final String OPEN_PRESENT = "open.present";

    private final Class<? extends Activity> mActivityClass;

    public ActivityMethodInfo(BaseModule declareModule, boolean isNativeOnly, Class<? extends Activity> activityClass, String name, ParamInfo... params) {
        // Declared to return int: invoke hands back the request code.
        super(declareModule, activityClass, isNativeOnly, int.class, name, params);
        mActivityClass = activityClass;
    }

    /**
     * The methods of an activity module: "open" and "open.present" both start the activity.
     */
    public static List<MethodInfo> from(BaseModule declareModule, boolean isNativeOnly, Class<? extends Activity> activityClass, ParamInfo... params) {
        // The same parameters serve both methods.
        return Arrays.<MethodInfo>asList(
                new ActivityMethodInfo(declareModule, isNativeOnly, activityClass, OPEN, params),
                new ActivityMethodInfo(declareModule, isNativeOnly, activityClass, OPEN_PRESENT, params));
    }

    @Override
    public Object invoke(@NonNull Map<String, Object> params) {
        Context context = (Context) params.get(Router.Param.Context);
        Intent intent = new Intent(context, mActivityClass);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // The Context is stored under the key null and so never becomes an extra.
            if (entry.getKey() != null) {
                putExtra(intent, entry.getKey(), entry.getValue());
            }
        }
        Object requestCode = params.get(Router.Param.RequestCode);
        // A result can only come back through onActivityResult when an activity starts the screen
        // with an integer code.
        if (context instanceof Activity && requestCode instanceof Integer) {
            ((Activity) context).startActivityForResult(intent, (Integer) requestCode);
        } else {
            // Starting from a non-activity context needs NEW_TASK, or startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return requestCode;
    }

    /**
     * Order matters: a String or Integer is also Serializable and a Bundle is also Parcelable, so
     * the narrower type is checked first. Null values and any other types are skipped without an
     * error.
     */
    private static void putExtra(Intent intent, String name, Object value) {
        if (value instanceof String) {
            intent.putExtra(name, (String) value);
        } else if (value instanceof Integer) {
            intent.putExtra(name, (int) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(name, (boolean) value);
        } else if (value instanceof Bundle) {
            intent.putExtra(name, (Bundle) value);
        } else if (value instanceof Parcelable) {
            intent.putExtra(name, (Parcelable) value);
        } else if (value instanceof Serializable) {
            intent.putExtra(name, (Serializable) value);
        }
    }
}
