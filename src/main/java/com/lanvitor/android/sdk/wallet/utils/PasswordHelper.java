/*
 * Wraps the wallet's payment-password popups into ready-made flows for setting a password,
 * entering it, changing it directly, and changing it after verifying the old one. Each flow builds
 * a popup, submits through MobilePayResClient, toasts success and notifies the caller's listener.
 * On a server failure the popup stays open and shows a confirm dialog. The change-after-verify
 * flow chains two popups and uses a shared static stack, so closing the second also closes the
 * first.
 */
package com.lanvitor.android.sdk.wallet.utils;

import android.view.View;
import android.widget.PopupWindow;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.MobilePayResClient;
import com.lanvitor.android.sdk.wallet.api.Response;
import com.lanvitor.android.sdk.wallet.dialogs.PayPasswordListener;
import com.lanvitor.android.sdk.wallet.dialogs.PayPasswordPopWindow;
import com.lanvitor.android.sdk.wallet.dialogs.PayPasswordSetPopWindow;
import com.lanvitor.android.utils.ToastUtil;

import java.util.Stack;

/**
 * @description 支付密码的简易使用对外提供接口
 */
public class PasswordHelper {
    /**
     * Static and shared by every call: holds the windows of the verify-then-modify chain so they
     * can all be closed together when the modify window is dismissed.
     */
    private final static Stack<PopupWindow> windowStack = new Stack<>();

    /**
     * Result callback of the set-password flow, notified through onSuccess once the server accepts
     * the new password.
     */
    public interface OnResultListener {
        void onSuccess();

        void onFailed();

    }

    /**
     * Progress callbacks for the password flows: the old password was verified, the new password
     * was saved, or a current password was entered and is handed back as plain text.
     */
    public interface OnVerifyPwdListener {
        void onVerifyOldPwdSuccess();

        void onVerifyNewPwdSuccess();

        void onVerifyCurrentPwdSuccess(String pass);

    }

    /**
     * No-op base, so callers override only the callbacks they need; the public methods take this
     * class rather than the interface.
     */
    public static class VerifyPwdAdapter implements OnVerifyPwdListener {
        @Override
        public void onVerifyOldPwdSuccess() {

        }

        @Override
        public void onVerifyNewPwdSuccess() {

        }

        @Override
        public void onVerifyCurrentPwdSuccess(String pass) {

        }
    }

    /**
     * 直接修改密码
     */
    public static void showDirectModifyPassWord(final View rootView, final VerifyPwdAdapter onVerifyListener) {
        // Sets a new password directly, with no old-password step; the window's submit listener
        // sends it to the server.
        final PayPasswordSetPopWindow payPasswordSetPopWindow = new PayPasswordSetPopWindow(rootView);
        payPasswordSetPopWindow.setTitle(R.string.set_pay_password);
        payPasswordSetPopWindow.setPromptInfo(R.string.input_new_pay_password);
        payPasswordSetPopWindow.setOnSubmitListener(new PayPasswordSetPopWindow.OnSubmitListener() {

            @Override
            public void onSubmit(String newPassword) {
                MobilePayResClient.getInstance().directModifyPassword(newPassword, new AbstractRestClient.ResponseCallBack() {
                    @Override
                    public void onSuccess(Response r) {
                        ToastUtil.show(rootView.getContext().getString(R.string.modify_pay_password_success));
                        if (onVerifyListener != null) {
                            onVerifyListener.onVerifyNewPwdSuccess();
                        }
                        // The window closes only after a successful save, and the listener is
                        // notified before it closes.
                        payPasswordSetPopWindow.dismiss();
                    }

                    @Override
                    public void onFailure(Response r, Throwable throwable) {
                        // On failure the window stays open, and the confirm dialog shows the
                        // server message, or empty text when no Response came back.
                        payPasswordSetPopWindow.showConfimDialog(r != null ? r.getMessage() : "");
                    }
                });
            }
        });

        payPasswordSetPopWindow.show();
    }

    /**
     * Same submit pattern for a first-time password. callBack is handed to the window as its
     * cancel runnable, and the window is returned so the caller can keep a reference to it.
     */
    public static PayPasswordSetPopWindow showSetPassWord(final View rootView, final OnResultListener listener, Runnable callBack) {
        final PayPasswordSetPopWindow payPasswordSetPopWindow = new PayPasswordSetPopWindow(rootView);
        payPasswordSetPopWindow.setTitle(R.string.set_pay_password);
        payPasswordSetPopWindow.setPromptInfo(R.string.first_input_pay_password_info);
        payPasswordSetPopWindow.setOnSubmitListener(new PayPasswordSetPopWindow.OnSubmitListener() {

            @Override
            public void onSubmit(String value) {
                MobilePayResClient.getInstance().setPassword(value,
                        new AbstractRestClient.ResponseCallBack() {

                            @Override
                            public void onSuccess(Response r) {
                                ToastUtil.show(rootView.getContext().getString(R.string.set_pay_password_success));
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                                payPasswordSetPopWindow.dismiss();
                            }

                            @Override
                            public void onFailure(Response r, Throwable throwable) {
                                payPasswordSetPopWindow.showConfimDialog(r != null ? r.getMessage() : "");
                            }
                        });
            }
        });
        payPasswordSetPopWindow.setCancelRunnable(callBack);
        payPasswordSetPopWindow.show();
        return payPasswordSetPopWindow;
    }

    public static void showSetPassWord(final View rootView, final OnResultListener listener) {
        showSetPassWord(rootView, listener, null);
    }

    /**
     * 输入
     */

    public static void showInputPassWord(final View rootView, final VerifyPwdAdapter verifyPwdAdapter) {
        // Single-step entry: the window reports a verified password, which is passed to
        // onVerifyCurrentPwdSuccess.
        final PayPasswordPopWindow payPasswordPopWindow = new PayPasswordPopWindow(rootView);
        payPasswordPopWindow.setTitle(R.string.input_pay_password);
        payPasswordPopWindow.setPromptInfo(R.string.input_pay_password_info);
        payPasswordPopWindow
                .setOnPayPasswordListener(new PayPasswordListener() {
                    @Override
                    public void onVerifyPasswordSuccess(String pass) {
                        // Here the window is dismissed before the callback, whereas the titled
                        // overload below calls back first, while its window is still showing.
                        payPasswordPopWindow.dismiss();
                        if (verifyPwdAdapter != null) {
                            verifyPwdAdapter.onVerifyCurrentPwdSuccess(pass);
                        }
                    }
                });
        payPasswordPopWindow.show();
    }

    public static void showInputPassWord(final View rootView, int titleId, int promptId, final VerifyPwdAdapter verifyPwdAdapter) {
        final PayPasswordPopWindow payPasswordPopWindow = new PayPasswordPopWindow(rootView);
        payPasswordPopWindow.setTitle(titleId);
        payPasswordPopWindow.setPromptInfo(promptId);
        payPasswordPopWindow
                .setOnPayPasswordListener(new PayPasswordListener() {
                    @Override
                    public void onVerifyPasswordSuccess(String pass) {
                        if (verifyPwdAdapter != null) {
                            verifyPwdAdapter.onVerifyCurrentPwdSuccess(pass);
                        }
                        payPasswordPopWindow.dismiss();
                    }
                });
        payPasswordPopWindow.show();
    }


    /**
     * First half of the change flow: once the old password is verified, the modify window opens on
     * top.
     */
    public static void showVerifyOldPassWord(final View rootView, final VerifyPwdAdapter verifyPwdAdapter) {
        final PayPasswordPopWindow payPasswordPopWindow = new PayPasswordPopWindow(rootView);
        payPasswordPopWindow.setTitle(R.string.modify_pay_password);
        payPasswordPopWindow.setPromptInfo(R.string.input_old_pay_password);
        payPasswordPopWindow
                .setOnPayPasswordListener(new PayPasswordListener() {
                    @Override
                    public void onVerifyPasswordSuccess(String pass) {
                        // The old-password window is not dismissed but pushed onto the stack. It
                        // stays behind the modify window until that window's dismiss listener
                        // drains the stack.
                        windowStack.push(payPasswordPopWindow);
                        if (verifyPwdAdapter != null) {
                            verifyPwdAdapter.onVerifyOldPwdSuccess();
                        }
                        // The adapter may be null here; showModifyPassWord checks it before each
                        // callback.
                        showModifyPassWord(rootView, R.string.modify_pay_password,
                                R.string.input_new_pay_password, verifyPwdAdapter);
                    }
                });
        payPasswordPopWindow.show();

    }

    /**
     * Second half of the change flow, and also callable on its own; it sends only the new password
     * to the server.
     */
    public static void showModifyPassWord(final View rootView, int titleId, int promptId, final VerifyPwdAdapter verifyPwdAdapter) {
        final PayPasswordSetPopWindow payPasswordSetPopWindow = new PayPasswordSetPopWindow(rootView);
        payPasswordSetPopWindow.setTitle(titleId);
        payPasswordSetPopWindow.setPromptInfo(promptId);
        payPasswordSetPopWindow.setOnDismissListener(new PayPasswordSetPopWindow.OnDismissListener() {
            @Override
            public void onDissmiss() {
                // Dismissing this window pops every stacked window and closes those still showing,
                // including the verify window underneath and this window's own entry. The stack is
                // left empty for the next flow.
                while (!windowStack.empty()) {
                    PopupWindow win = windowStack.pop();
                    if (win != null && win.isShowing()) {
                        win.dismiss();
                    }
                }
            }
        });
        payPasswordSetPopWindow.setOnSubmitListener(new PayPasswordSetPopWindow.OnSubmitListener() {

            @Override
            public void onSubmit(String value) {
                MobilePayResClient.getInstance().modifyPassword(value,
                        new AbstractRestClient.ResponseCallBack() {

                            @Override
                            public void onSuccess(Response r) {
                                ToastUtil.show(rootView.getContext().getString(R.string.modify_pay_password_success));
                                if (verifyPwdAdapter != null) {
                                    verifyPwdAdapter.onVerifyNewPwdSuccess();
                                }
                                payPasswordSetPopWindow.dismiss();
                            }

                            @Override
                            public void onFailure(Response r, Throwable throwable) {
                                payPasswordSetPopWindow.showConfimDialog(r != null ? r.getMessage() : "");
                            }
                        });
            }
        });
        // Checked before this window pushes itself, so hasPrePage is set only when a verify window
        // is already stacked, as when the flow starts from showVerifyOldPassWord.
        if (!windowStack.empty()) {
            payPasswordSetPopWindow.setHasPrePage(true);
        }
        payPasswordSetPopWindow.show();
        // Pushed after show, so when this window later closes its own entry is popped as well.
        windowStack.push(payPasswordSetPopWindow);
    }


}
