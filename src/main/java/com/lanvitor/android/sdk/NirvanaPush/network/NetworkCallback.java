package com.lanvitor.android.sdk.NirvanaPush.network;

/**
 * Result of a request to the message centre.
 */
public interface NetworkCallback {
    /**
     * Called when the request succeeded. onFail carries its error text otherwise.
     */
    void onSuccess();

    void onFail(String error);
}
