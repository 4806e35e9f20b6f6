/*
 * Async result callback: onSuccess with the data, or onFailure with the error.
 */
package com.lanvitor.android.sdk.wallet.model_helper;

public interface OnResultListener<T> {

    void onSuccess(T data);

    void onFailure(Throwable t);
}
