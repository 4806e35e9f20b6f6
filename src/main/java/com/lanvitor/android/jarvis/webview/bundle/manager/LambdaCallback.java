package com.lanvitor.android.jarvis.webview.bundle.manager;

/**
 * One answer of the bundle manager.
 */
public interface LambdaCallback<T> {

    /**
     * Receives one answer from the manager; each caller fixes T.
     */
    void onCallback(T t);
}
