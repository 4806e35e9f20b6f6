package com.lanvitor.android.sdk.naughty.util;

import android.app.Activity;
import android.app.Dialog;

import java.lang.ref.WeakReference;

/**
 * A full-screen splash shown over a React Native screen until its first view is added.
 */
public class SplashScreen {
    private static WeakReference<Dialog> sDialog = new WeakReference<>(null);

    private SplashScreen() {
    }

    /**
     * The dialog is not cancelable, so Back cannot close the splash; only hide() removes it.
     */
    public static void show(Activity activity, int layoutId) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(layoutId);
        dialog.setCancelable(false);
        dialog.show();
        // The reference is weak, so this static field does not keep the dialog or its screen alive
        // once the screen is gone.
        sDialog = new WeakReference<>(dialog);
    }

    public static void hide() {
        final Dialog dialog = sDialog.get();
        if (dialog == null) {
            return;
        }
        // The reference is cleared before the dismiss is posted, so a second hide() finds nothing
        // and returns.
        sDialog = new WeakReference<>(null);
        Activity owner = dialog.getOwnerActivity();
        if (owner == null || !owner.isFinishing()) {
            // The dismiss is posted to the dialog's own view, so it runs on the UI thread whatever
            // thread calls hide(). The isShowing check covers a dialog already closed by then.
            dialog.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
