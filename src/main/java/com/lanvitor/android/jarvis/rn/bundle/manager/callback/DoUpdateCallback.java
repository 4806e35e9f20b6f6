package com.lanvitor.android.jarvis.rn.bundle.manager.callback;

/**
 * Progress and end of a second update.
 */
public interface DoUpdateCallback {
    /**
     * currentPos of total tells how far the second update has got.
     */
    void onProgress(boolean finished, int currentPos, int total);

    void onFinished(boolean success, String updateStatus, boolean finished);
}
