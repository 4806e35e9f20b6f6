/*
 * Keeps the listeners for update-check results and passes one result to each of them in
 * registration order. Registering ignores null and accepts the same listener more than once, which
 * then gets each result once per registration. Unregistering removes only one matching entry.
 */
package com.lanvitor.android.jarvis.rn.bundle.manager.callback;

import com.lanvitor.android.jarvis.rn.bundle.manager.model.RNBundle;

import java.util.ArrayList;
import java.util.List;

public class RNCheckCallbackManager implements
        CallbackManagerInterface<CheckUpdateCallback> {

    private final List<CheckUpdateCallback> callbacks = new ArrayList<>();

    /**
     * Notify check update callbacks.
     */
    public void notifyCheckResult(boolean checkResult, String checkDescription, boolean forceUpdate,
                                  int updateCategory, List<RNBundle> unReadyBundles) {
        // Every listener receives the same arguments, including the same unReadyBundles list
        // instance.
        for (CheckUpdateCallback callback : callbacks) {
            callback.onChecked(checkResult, checkDescription, forceUpdate, updateCategory, unReadyBundles);
        }
    }

    @Override
    public void registerCallback(CheckUpdateCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    @Override
    public void unregisterCallback(CheckUpdateCallback callback) {
        if (callback != null) {
            callbacks.remove(callback);
        }
    }

    @Override
    public void clearCallbacks() {
        callbacks.clear();
    }
}
