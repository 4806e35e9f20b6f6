/*
 * Callback for OnlineVerifyTask: onStart first, then onSuccess or onFailure with a state code.
 */
package com.fenvetix.cashier.alarm;

public interface VerifyCallback {
    public void onSuccess();
    public void onFailure(int code, String message);
    public void onStart();
}
