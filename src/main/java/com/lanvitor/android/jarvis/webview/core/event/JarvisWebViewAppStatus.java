/*
 * Tracks whether the app has any started activity and which activity was resumed last, by
 * registering itself as the application's activity lifecycle callbacks. init must run before the
 * state means anything. isAppForeground and isTargetActivityTopResumed then read what the
 * callbacks recorded.
 */
package com.lanvitor.android.jarvis.webview.core.event;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * 获取application的可见、不可见状态
 */

public class JarvisWebViewAppStatus implements Application.ActivityLifecycleCallbacks {


    private static final JarvisWebViewAppStatus INSTANCE = new JarvisWebViewAppStatus();

    public static JarvisWebViewAppStatus getInstance() {
        return INSTANCE;
    }

    /**
     * Set on the first init call, so later calls with any context register nothing more.
     */
    private static volatile boolean isInit = false;

    /**
     * Counts started minus stopped activities. For example, A started, B started, A stopped leaves
     * 1, so the app still counts as foreground.
     */
    private int mActivityCount = 0;
    /**
     * Weak so the last resumed activity can still be garbage collected. It is replaced on each
     * resume and not cleared on pause.
     */
    private WeakReference<Activity> targetActivity = new WeakReference<>(null);

    private JarvisWebViewAppStatus() {

    }

    public static synchronized void init(Context context) {
        if (context == null) {
            // Throws for null before the flag is set, so a later call with a real context can
            // still register.
            throw new IllegalArgumentException("context should not be null");
        }
        if (!isInit) {
            isInit = true;
            if (context instanceof Application) {
                ((Application) context).registerActivityLifecycleCallbacks(getInstance());
            } else {
                final Context applicationContext = context.getApplicationContext();
                ((Application) applicationContext).registerActivityLifecycleCallbacks(getInstance());
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        mActivityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        targetActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        mActivityCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public boolean isAppForeground() {
        return mActivityCount > 0;
    }

    public boolean isTargetActivityTopResumed(Activity activity) {
        // Compares by identity with the last resumed activity that has not been collected.
        return targetActivity.get() == activity;
    }
}
