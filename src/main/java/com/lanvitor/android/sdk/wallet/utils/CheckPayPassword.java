package com.lanvitor.android.sdk.wallet.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.lanvitor.android.router.core.Router;
import com.lanvitor.android.sdk.wallet.model_helper.OnResultListener;
import com.lanvitor.android.utils.ToastUtil;

/**
 * The route SCCPayPasswordCheck/open: the user proves the pay password (setting one first when
 * there is none), then toUrl opens.
 */
public final class CheckPayPassword {

    private CheckPayPassword() {
    }

    public static void checkPassword(final Context context, final String toUrl) {
        // Only an Activity has the content view the password panels attach to. With any other
        // context the route does nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        final View root = ((Activity) context).findViewById(android.R.id.content);
        // Both paths share this adapter, so toUrl opens only after the current password is
        // verified, including right after a new one is set.
        final PasswordHelper.VerifyPwdAdapter onVerified = new PasswordHelper.VerifyPwdAdapter() {
            @Override
            public void onVerifyCurrentPwdSuccess(String pass) {
                Router.start(context, toUrl);
            }
        };
        PayUtils.checkHasPassword(new OnResultListener<Boolean>() {
            @Override
            public void onSuccess(Boolean hasPassword) {
                if (hasPassword) {
                    PasswordHelper.showInputPassWord(root, onVerified);
                } else {
                    PasswordHelper.showSetPassWord(root, new PasswordHelper.OnResultListener() {
                        @Override
                        public void onSuccess() {
                            PasswordHelper.showInputPassWord(root, onVerified);
                        }

                        // Giving up on setting a password ends the flow without a message, and
                        // toUrl is not opened.
                        @Override
                        public void onFailed() {
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ToastUtil.show("网络异常");
            }
        });
    }
}
