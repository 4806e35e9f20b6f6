/*
 * Holds the callback and context that pairing controllers share, plus helpers that post to the UI
 * thread or finish the screen. Both helpers cast the context to Activity.
 */
package com.fenvetix.cashier.bluetooth.pairing.base;

import android.app.Activity;
import android.content.Context;

public abstract class BasePairingController implements PairingController {
    protected PairingCallback callback;

    protected Context context;

    public BasePairingController(Context context, PairingCallback callback) {
        this.callback = callback;
        this.context = context;
    }

    public void runOnMainThread(Runnable runnable) {
        ((Activity) context).runOnUiThread(runnable);
    }

    public void finishActivity() {
        ((Activity) context).finish();
    }
}
