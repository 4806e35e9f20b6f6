/*
 * Shares one loading dialog among overlapping show requests by counting them. Both methods post
 * their work to the main looper, so count and loadingDialog change only on the main thread, in
 * call order.
 */
package com.lanvitor.android.jarvis.webview.core.widget.loading;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class LoadingDialogHelper {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static int count;
    private static LoadingDialog loadingDialog;

    public static void showLoadingDialog(final Context context) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                count++;
                // Only the first pending show builds a dialog, with that call's context. For
                // example, show, show, close leaves count 1 and the dialog showing.
                if (count == 1) {
                    loadingDialog = new LoadingDialog(context);
                    loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Any dismissal of the current dialog resets the count. The identity
                            // check stops a stale dialog from clearing a newer one.
                            if (loadingDialog == dialog) {
                                count = 0;
                                loadingDialog = null;
                            }
                        }
                    });
                    loadingDialog.show();
                }
            }
        });
    }

    public static void closeLoadingDialog() {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                count--;
                if (count <= 0) {
                    // Clamped so that extra closes cannot push the count below zero.
                    count = 0;
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });

    }
}
