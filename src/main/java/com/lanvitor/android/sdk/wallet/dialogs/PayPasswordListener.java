/*
 * Callback that receives a payment password once the server has verified it.
 */
package com.lanvitor.android.sdk.wallet.dialogs;

public interface PayPasswordListener {
    void onVerifyPasswordSuccess(String payPassword);
}
