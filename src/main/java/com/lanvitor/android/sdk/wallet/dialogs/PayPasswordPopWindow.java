/*
 * Full-screen popup where the user enters a six-digit payment password over a parent view, checked
 * with the server as soon as six digits are typed. The constructor inflates the layout and wires
 * the grid, and show() anchors the popup at the top and focuses the grid. Success hands the
 * password to the PayPasswordListener. Failure either shows a message and resets the grid, or
 * opens a forget-password ConfirmDialog. That dialog's right button ends the popup, and its
 * dismissal clears and refocuses the grid. dismiss() is overridden so that closing through it
 * hides the keyboard and notifies the OnDismissListener.
 */
package com.lanvitor.android.sdk.wallet.dialogs;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.MobilePayResClient;
import com.lanvitor.android.sdk.wallet.api.Response;
import com.lanvitor.android.sdk.wallet.utils.CommonUtils;
import com.lanvitor.android.sdk.wallet.utils.NetworkToastUtil;
import com.lanvitor.android.sdk.wallet.utils.PayUtils;
import com.lanvitor.android.sdk.wallet.widgets.gridpasswordview.GridPasswordView;

import org.json.JSONObject;

public class PayPasswordPopWindow extends PopupWindow implements View.OnClickListener {

    private final String TAG = PayPasswordPopWindow.class.getSimpleName();

    protected Context mContext;
    /**
     * thisView is the inflated content. parentView is the anchor passed to showAtLocation and the
     * source of mContext.
     */
    protected View thisView, parentView;

    private OnSubmitListener mOnSubmitListener;

    OnDismissListener mOnDismissListener;

    boolean isFirst = true;

    /**
     * The six-digit entry last sent for verification, which onSuccess passes to the listener.
     */
    String payPassword;

    GridPasswordView gpvNormal;
    private TextView tv_info;

    public PayPasswordPopWindow(View v) {
        super(v.getContext());
        mContext = v.getContext();
        parentView = v;

        // Fills the screen, takes focus so the grid can receive keyboard input, and accepts
        // touches outside the popup.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(mContext.getResources().getDrawable(R.color.white));
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        // ADJUST_RESIZE resizes the popup when the keyboard opens, so the keyboard does not cover
        // it.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setAnimationStyle(R.style.RLAnimation);

        thisView = LayoutInflater.from(mContext).inflate(R.layout.walletsdk_popwindow_pay_password, null);
        setContentView(thisView);

        initView();
    }

    private void initView() {
        thisView.findViewById(R.id.tv_submit).setOnClickListener(this);
        thisView.findViewById(R.id.iv_cancel).setOnClickListener(this);
        // gpvNormal must be assigned here, before onPwdChangedTest attaches its listener. Title
        // and prompt default to the pay-password strings and can be replaced later through the
        // setters.
        gpvNormal = (GridPasswordView) thisView.findViewById(R.id.gpvNormalTwice);
        tv_info = (TextView) thisView.findViewById(R.id.tv_info);
        thisView.findViewById(R.id.tv_submit).setOnClickListener(this);
        setPromptInfo(R.string.input_pay_password_info);
        setTitle(R.string.input_pay_password);
        onPwdChangedTest();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks that CommonUtils.isFastDoubleClick flags are dropped before any id check.
        if (CommonUtils.isFastDoubleClick(v)) {
            return;
        }
        if (id == R.id.iv_cancel) {
            dismiss();
        } else if (id == R.id.tv_submit) {
        }
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    void onPwdChangedTest() {
        gpvNormal.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onChanged(final String psw) {
                // Verification starts on every change that leaves exactly six characters.
                if (psw.length() == 6) {
                    payPassword = psw;
                    MobilePayResClient.getInstance().verifyPwdOnly(payPassword, new AbstractRestClient
                            .ResponseCallBack() {
                        @Override
                        public void onFailure(Response response, Throwable throwable) {
                            // With no response data there is no error dialog, so a message is
                            // shown, and the grid is cleared and refocused so the user can retry.
                            if (response == null || response.getData() == null) {
                                NetworkToastUtil.showResponseMessage(response, throwable, "验证失败");
                                if (gpvNormal != null) {
                                    gpvNormal.clearPassword();
                                    gpvNormal.forceInputViewGetFocus();
                                }
                                return;
                            }
                            if (response != null) {

                                JSONObject responseData = (JSONObject) response.getData();
                                if (responseData == null) {
                                    return;
                                }
                                // A missing count defaults to 0. The count and server message are
                                // passed to the forget-password dialog.
                                final int errorCount = responseData.optInt("r_error_count", 0);
                                final ConfirmDialog confirmDialog = PayUtils.showForgetPwdDialog(mContext, response
                                        .getMessage(), errorCount);

                                // The right button closes both the dialog and this popup, ending
                                // the entry.
                                confirmDialog.setOnRightBtnPressedListener(new ConfirmDialog
                                        .OnRightBtnPressedListener() {
                                    @Override
                                    public void onPressed() {
                                        if (confirmDialog != null) {
                                            confirmDialog.dismiss();
                                        }
                                        PayPasswordPopWindow.this.dismiss();
                                    }
                                });
                                // Closing the dialog keeps the popup open. After 500 ms on the
                                // handler's thread, the grid is refocused and cleared for another
                                // try.
                                confirmDialog.setOnDismissListener(new ConfirmDialog.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        if (handler == null) {
                                            return;
                                        }
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (gpvNormal != null) {
                                                    gpvNormal.forceInputViewGetFocus();
                                                    gpvNormal.clearPassword();
                                                }
                                            }
                                        }, 500);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onSuccess(Response response) {
                            // Nothing here dismisses the popup on success, so the listener decides
                            // what follows.
                            if (payPasswordListener != null) {
                                payPasswordListener.onVerifyPasswordSuccess(payPassword);
                            }
                        }
                    });
                }
            }

            @Override
            public void onMaxLength(String psw) {

            }
        });
    }

    public void show() {
        showAtLocation(parentView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Posting to the content view runs the focus request 200 ms after showAtLocation, once the
        // popup has been placed.
        thisView.postDelayed(new Runnable() {
            @Override
            public void run() {
                gpvNormal.forceInputViewGetFocus();
            }
        }, 200);
    }

    public void setOnSubmitListener(OnSubmitListener onSubmitListener) {
        mOnSubmitListener = onSubmitListener;
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before super.dismiss(), while the grid is still attached and has
        // a window token. hideKeyBoard skips hiding when the token is null.
        hideKeyBoard();
        if (mOnDismissListener != null) {
            mOnDismissListener.onDissmiss();
        }
        super.dismiss();
    }

    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (gpvNormal.getWindowToken() != null)
            imm.hideSoftInputFromWindow(gpvNormal.getWindowToken(), 0);
    }

    /**
     * Each setter takes a string resource id and looks its view up on every call, so it can be
     * used at any time after construction.
     */
    public void setTitle(int stringId) {
        ((TextView) thisView.findViewById(R.id.tv_title)).setText(stringId);
    }

    public void setPromptInfo(int stringId) {
        ((TextView) thisView.findViewById(R.id.tv_info)).setText(stringId);
    }

    public void setSubmitButtonText(int stringId) {
        ((TextView) thisView.findViewById(R.id.tv_submit)).setText(stringId);
    }

    private PayPasswordListener payPasswordListener;
    /**
     * new Handler() binds to the Looper of the constructing thread, so the popup must be built on
     * a thread with a Looper, normally the main thread. The delayed grid resets run there.
     */
    private Handler handler = new Handler();

    public void setOnPayPasswordListener(PayPasswordListener payPasswordListener) {
        this.payPasswordListener = payPasswordListener;
    }

    public interface OnSubmitListener {
        void onSubmit(String pwd);
    }

    /**
     * Called from dismiss() before the popup window itself closes.
     */
    public interface OnDismissListener {
        void onDissmiss();
    }
}
