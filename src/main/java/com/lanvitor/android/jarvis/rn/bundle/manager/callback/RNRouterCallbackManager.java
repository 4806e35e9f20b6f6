/*
 * Sends native-router data to the registered listeners, then signals completion. The completion
 * signal is sent only if handleData ran since the last completion. handleData and onComplete are
 * synchronized on the manager; register, unregister and clear are not.
 */
package com.lanvitor.android.jarvis.rn.bundle.manager.callback;

import java.util.ArrayList;
import java.util.List;

public class RNRouterCallbackManager implements CallbackManagerInterface<NativeRouterCallback> {

    private final List<NativeRouterCallback> callbacks = new ArrayList<>();

    /**
     * Set by handleData and cleared by onComplete, so a second onComplete with no new data in
     * between notifies nobody.
     */
    private volatile boolean isHandledData = false;

    public synchronized void handleData(String bundleName, String nativeRouter) {
        for (NativeRouterCallback callback : callbacks) {
            callback.handleData(bundleName, nativeRouter);
        }
        isHandledData = true;
    }

    public synchronized void onComplete() {
        // The flag is cleared before the listeners run, so a listener that calls onComplete again
        // is ignored.
        if (isHandledData) {
            isHandledData = false;
            for (NativeRouterCallback callback : callbacks) {
                callback.onComplete();
            }
        }
    }

    @Override
    public void registerCallback(NativeRouterCallback callback) {
        if (callback != null) {
            this.callbacks.add(callback);
        }
    }

    @Override
    public void unregisterCallback(NativeRouterCallback callback) {
        if (callback != null) {
            this.callbacks.remove(callback);
        }
    }

    @Override
    public void clearCallbacks() {
        this.callbacks.clear();
    }
}
