package com.lanvitor.android.jarvis.rn.bundle.manager.callback;

/**
 * Receives the native routes ("nativeRouter" of module_info.json) that each bundle declares.
 */
public interface NativeRouterCallback {
    void handleData(String bundleName, String nativeRouter);

    /**
     * Comes after handleData, once every bundle's route has been handed over.
     */
    void onComplete();
}
