package com.lanvitor.android.utils;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.lanvitor.android.sdk.sdkbase.Sdk;

/**
 * Short toasts from any thread. Before {@link #init} it uses the host app's Application.
 */
public final class ToastUtil {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static Application sApplication;

    private ToastUtil() {
    }

    public static void init(Application application) {
        sApplication = application;
    }

    public static void show(@StringRes int resId) {
        show(context().getString(resId));
    }

    public static void show(final CharSequence text) {
        // Toast needs a looper, so calls from other threads are posted to the main one.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context(), text, Toast.LENGTH_SHORT).show();
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    // context() is read when the post runs, not when it is queued.
                    Toast.makeText(context(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private static Context context() {
        // An Application given to init takes precedence over the host's.
        return sApplication != null ? sApplication : Sdk.getHostInfo().getApplication();
    }
}
