package com.lanvitor.android.sdk.naughty.widget.menu;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.lanvitor.watchdog.service.helper.EmptyActivityLifeCycleCallbacks;

import java.util.WeakHashMap;

/**
 * Hands out the debug float window of each screen. In plugin mode the debug tool's panel is the
 * entry to the menu and the windows stay hidden.
 */
public class FloatBuilder {
    /**
     * The window map and the flag are not guarded, so calls are expected on the main thread.
     */
    private static final FloatBuilder INSTANCE = new FloatBuilder();

    /**
     * Weak keys let an entry go with its screen even if the destroy callback never arrives.
     */
    private final WeakHashMap<Activity, FloatWindow> mWindows = new WeakHashMap<>();
    private boolean mPlugin;
    private boolean mCallbacksRegistered;

    /**
     * Dropping the window when its screen is destroyed means a recreated screen gets a new window,
     * never one tied to the old instance.
     */
    private final Application.ActivityLifecycleCallbacks mCallbacks = new EmptyActivityLifeCycleCallbacks() {
        @Override
        public void onActivityDestroyed(Activity activity) {
            mWindows.remove(activity);
        }
    };

    public static FloatBuilder getInstance() {
        return INSTANCE;
    }

    public void setPlugin(boolean plugin) {
        mPlugin = plugin;
    }

    public boolean isPlugin() {
        return mPlugin;
    }

    /**
     * @return the window of the screen, or null when the context is no screen
     */
    public FloatWindow getFloatWindow(Context context) {
        if (!(context instanceof Activity)) {
            return null;
        }
        Activity activity = (Activity) context;
        // Registered once, on the application of the first screen seen. Later screens share that
        // application's callbacks.
        if (!mCallbacksRegistered) {
            activity.getApplication().registerActivityLifecycleCallbacks(mCallbacks);
            mCallbacksRegistered = true;
        }
        FloatWindow window = mWindows.get(activity);
        if (window == null) {
            window = new FloatWindow(activity, this);
            mWindows.put(activity, window);
        }
        return window;
    }
}
