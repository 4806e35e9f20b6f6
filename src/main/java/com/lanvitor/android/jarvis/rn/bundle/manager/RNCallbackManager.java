/*
 * A single eagerly built instance sends update-check, update-progress and router events to three
 * callback registries. Each notify method posts to a main-looper Handler, so callbacks run later
 * on the main thread in the order they were posted. The check result and the update-finished event
 * clear their registries after delivery, which makes those registrations one-shot, while progress
 * and router events keep callbacks registered. The compel flag is read when each posted task runs,
 * not when it is posted.
 */
package com.lanvitor.android.jarvis.rn.bundle.manager;

import android.os.Handler;
import android.os.Looper;

import com.lanvitor.android.jarvis.rn.bundle.manager.callback.CheckUpdateCallback;
import com.lanvitor.android.jarvis.rn.bundle.manager.callback.DoUpdateCallback;
import com.lanvitor.android.jarvis.rn.bundle.manager.callback.NativeRouterCallback;
import com.lanvitor.android.jarvis.rn.bundle.manager.callback.RNCheckCallbackManager;
import com.lanvitor.android.jarvis.rn.bundle.manager.callback.RNDoCallbackManager;
import com.lanvitor.android.jarvis.rn.bundle.manager.callback.RNRouterCallbackManager;
import com.lanvitor.android.jarvis.rn.bundle.manager.model.RNBundle;

import java.util.List;

public class RNCallbackManager {
    private static RNCallbackManager INSTANCE = new RNCallbackManager();

    private RNCheckCallbackManager checkCallbackManager = new RNCheckCallbackManager();
    private RNDoCallbackManager doCallbackManager = new RNDoCallbackManager();
    private RNRouterCallbackManager routerCallbackManager = new RNRouterCallbackManager();

    /**
     * The posted runnables call isCompel() inside run, so a setCompel between posting and delivery
     * changes the value that callbacks receive.
     */
    private boolean isCompel = false;
    private Handler handler = new Handler(Looper.getMainLooper());

    static RNCallbackManager getInstance() {
        return INSTANCE;
    }

    private RNCallbackManager() {
    }

    void registerCheckCallback(CheckUpdateCallback checkUpdateCallback) {
        checkCallbackManager.registerCallback(checkUpdateCallback);
    }

    void unregisterCheckCallback(CheckUpdateCallback checkUpdateCallback) {
        checkCallbackManager.unregisterCallback(checkUpdateCallback);
    }

    void registerDoCallback(DoUpdateCallback doUpdateCallback) {
        doCallbackManager.registerCallback(doUpdateCallback);
    }

    void unregisterDoCallback(DoUpdateCallback doUpdateCallback) {
        doCallbackManager.unregisterCallback(doUpdateCallback);
    }

    void registerRouterCallback(NativeRouterCallback nativeRouterCallback) {
        routerCallbackManager.registerCallback(nativeRouterCallback);
    }

    void unregisterRouterCallback(NativeRouterCallback nativeRouterCallback) {
        routerCallbackManager.unregisterCallback(nativeRouterCallback);
    }

    void notifyCheckResult(final boolean isSuccess, final String errorMsg, final int updateTotal, final List<RNBundle> selectedRNBundle) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                checkCallbackManager.notifyCheckResult(isSuccess, errorMsg, isCompel(), updateTotal, selectedRNBundle);
                // The registry is cleared right after notifying, so a caller must register again
                // to receive the next check result.
                checkCallbackManager.clearCallbacks();
            }
        });
    }

    /**
     * Unlike the notify methods, this runs directly on the calling thread, so the status is
     * applied immediately rather than queued behind posted notifications.
     */
    void setDoUpdateStatus(final String errorMsg) {
        doCallbackManager.setUpdateStatus(errorMsg);
    }

    void notifyDoUpdateFinished() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                doCallbackManager.notifyFinished(isCompel());
                // Do-update registrations end once the finished event has been delivered.
                doCallbackManager.clearCallbacks();
            }
        });
    }

    void notifyProgress(final int updateSuccessCount, final int updateTotal) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Progress is posted without clearing, so the same callbacks receive every
                // progress step until the finished event clears them.
                doCallbackManager.notifyUpdateProgress(isCompel(), updateSuccessCount, updateTotal);
            }
        });
    }

    void notifyRouterHandlerData(final String name, final String source) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                routerCallbackManager.handleData(name, source);
            }
        });
    }

    void notifyRouterComplete() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                routerCallbackManager.onComplete();
            }
        });
    }

    boolean isCompel() {
        return isCompel;
    }

    void setCompel(boolean compel) {
        isCompel = compel;
    }

    /**
     * Queries the do-update registry directly on the calling thread, without posting.
     */
    boolean isUpdateFailed() {
        return doCallbackManager.isUpdateFailed();
    }
}
