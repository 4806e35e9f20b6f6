/*
 * Holds update listeners and a status string that the update flow sets, then reports progress and
 * a final outcome to every listener. Success means only the exact status "success". Call
 * setUpdateStatus before notifyFinished, because notifyFinished treats a status that is still
 * empty as a failure.
 */
package com.lanvitor.android.jarvis.rn.bundle.manager.callback;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RNDoCallbackManager implements
        CallbackManagerInterface<DoUpdateCallback> {

    private final List<DoUpdateCallback> callbacks = new ArrayList<>();

    /**
     * Empty means no outcome has been recorded yet. isUpdateFailed counts empty as not failed,
     * while notifyFinished counts it as failed.
     */
    private String updateStatus = "";

    /**
     * Notify update progress callbacks.
     *
     * @param finished      RN Bundles has finished download and update or not
     * @param currentPos    Current activities position
     * @param totalActivity Total activities
     */
    public void notifyUpdateProgress(boolean finished, int currentPos, int totalActivity) {
        for (DoUpdateCallback callback : callbacks) {
            callback.onProgress(finished, currentPos, totalActivity);
        }
    }

    /**
     * Notify finished callbacks.
     *
     * @param finished Whether finished
     */
    public void notifyFinished(boolean finished) {
        // A null or empty status at finish is replaced by "unknownFailed", and the replacement
        // stays stored for later getUpdateStatus and isUpdateFailed calls.
        if (TextUtils.isEmpty(updateStatus)) {
            updateStatus = "unknownFailed";
        }
        for (DoUpdateCallback callback : callbacks) {
            // Status "success" gives (true, "success", finished); any other status, say "timeout",
            // gives (false, "timeout", finished).
            callback.onFinished("success".equals(updateStatus), updateStatus, finished);
        }
    }

    public String getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(String updateStatus) {
        this.updateStatus = updateStatus;
    }


    public boolean isUpdateFailed() {
        // Returns true only for a non-empty status other than "success", so it stays false before
        // any status is set.
        return !TextUtils.isEmpty(updateStatus) && !TextUtils.equals(updateStatus, "success");
    }

    @Override
    public void registerCallback(DoUpdateCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    @Override
    public void unregisterCallback(DoUpdateCallback callback) {
        if (callback != null) {
            callbacks.remove(callback);
        }
    }

    @Override
    public void clearCallbacks() {
        callbacks.clear();
    }
}
