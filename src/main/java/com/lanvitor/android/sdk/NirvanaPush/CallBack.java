package com.lanvitor.android.sdk.NirvanaPush;

/**
 * Result of a push registration or unregistration.
 */
public interface CallBack {
    /**
     * Called on success. onFail carries the error text otherwise.
     */
    void onSuccess();

    void onFail(String error);
}
