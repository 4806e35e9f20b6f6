/*
 * Shows one of three dialog layouts, picked by an integer type set before show(): a six-digit
 * payment-password entry, a guarantee notice with a single close action, and a card-binding
 * reminder with highlighted text. Callers use a show method, which stores the activity and data in
 * fields and then calls show(). onCreate reads those fields to choose the layout and wire its
 * views. In the password layout, a complete six-digit entry goes to
 * MobilePayResClient.verifyPwdOnly. Success dismisses the dialog and hands the password to the
 * PayPasswordListener. Failure dismisses it and opens a forget-password ConfirmDialog, and closing
 * that dialog posts an EventBus Message.
 */
package com.lanvitor.android.sdk.wallet.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.MobilePayResClient;
import com.lanvitor.android.sdk.wallet.api.Response;
import com.lanvitor.android.sdk.wallet.api.model.WithdrawFee;
import com.lanvitor.android.sdk.wallet.utils.JsonHelper;
import com.lanvitor.android.sdk.wallet.utils.PayUtils;
import com.lanvitor.android.sdk.wallet.utils.StringUtils;
import com.lanvitor.android.sdk.wallet.widgets.gridpasswordview.GridPasswordView;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class MyDialog extends BaseDialog {
    /**
     * Picks the layout in onCreate. It defaults to the password dialog, and each show method
     * overwrites it before calling show().
     */
    private int type = TYPE_COMMON_PAY_DIALOG;
    /**
     * Layout selectors for onCreate. These three values are the only ones with a case in its
     * switch.
     */
    private static final int TYPE_COMMON_PAY_DIALOG = 5;
    private PayPasswordListener payPasswordListener;
    private static final int TYPE_AUTH_REMIND_DIALOG = 9;
    private static final int TYPE_CNT_JOIN_GUARANTEE = 4;

    /**
     * Amount shown in WALLET_PAY mode. Only the String overload of showCommonPayDialog sets it.
     */
    private String mAmount;
    /**
     * Host activity used for string resources, the input method service, the display size and the
     * forget-password dialog. Every show method sets it before show(), and the init methods run
     * during onCreate depend on it.
     */
    private Activity activity;
    /**
     * Set only by the WithdrawFee overload. In WITHDRAW mode it supplies the received amount, the
     * requested amount and the fee.
     */
    private WithdrawFee withdrawFee;

    private PayDialogType mPayDialogType;
    /**
     * Passed to PayUtils.showForgetPwdDialog when verification fails, so set it before a password
     * can be entered.
     */
    private boolean businessAccount;

    public MyDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setBusinessAccount(boolean account) {
        businessAccount = account;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call comes before the
        // switch.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Dialog.onCreate runs when the dialog is first created, so the type and fields set before
        // the first show() decide which layout this instance builds.
        switch (type) {
            case TYPE_COMMON_PAY_DIALOG:
                setContentView(R.layout.walletsdk_dialog_cheniu_wallet_pay);
                initCheniuPayDialog();
                break;

            case TYPE_CNT_JOIN_GUARANTEE:
                setContentView(R.layout.walletsdk_dialog_guarantee);
                initCntJoinGuaranteeDialog();
                break;
            case TYPE_AUTH_REMIND_DIALOG:
                setContentView(R.layout.walletsdk_dialog_bound_card_remind);
                initBoundRemindDialog();
                break;
        }
    }

    private void initBoundRemindDialog() {
        TextView tvCancle = (TextView) findViewById(R.id.tv_cancle);
        TextView tvAuthInfo = (TextView) findViewById(R.id.tv_auth_info);

        SpannableString authInfo = new SpannableString(activity.getResources().getString(R.string
                .walletsdk_auth_dialog_info));
        // setSpan needs each end index within the string, so the reminder resource must be at
        // least 40 characters long. Characters 22–30 and 35–40 get the auth_style_red appearance.
        authInfo.setSpan(new TextAppearanceSpan(activity, R.style.auth_style_red), 22, 30, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        authInfo.setSpan(new TextAppearanceSpan(activity, R.style.auth_style_red), 35, 40, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAuthInfo.setText(authInfo, TextView.BufferType.SPANNABLE);
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDialog.this.dismiss();
            }
        });
    }

    /**
     * activity is stored before show() because initBoundRemindDialog reads its resources during
     * onCreate.
     */
    public void showBoundRemindDialog(Activity activity) {
        type = TYPE_AUTH_REMIND_DIALOG;
        this.activity = activity;
        show();
    }

    private void initCheniuPayDialog() {
        final TextView tvPayMoney = (TextView) findViewById(R.id.tv_pay_money);
        TextView tvPayMoneyLeft = (TextView) findViewById(R.id.tv_pay_money_left);
        TextView tvPayMoneyRight = (TextView) findViewById(R.id.tv_pay_money_right);
        TextView tvDetailInfo = (TextView) findViewById(R.id.tv_detail_info);

        TextView tvPayChannel = (TextView) findViewById(R.id.tv_pay_channel);
        final GridPasswordView gpv_pay_password = (GridPasswordView) findViewById(R.id.gpv_pay_password);
        // mPayDialogType must already be set by showCommonPayDialog, since this switch decides
        // what appears above the password grid.
        switch (mPayDialogType) {
            // WITHDRAW shows the computed received amount enlarged to 30sp and a detail line with
            // the requested amount. The fee is appended only when the T1 state is not
            // STATE_SELECTED. If withdrawFee is null, the labels become visible but keep their
            // layout text.
            case WITHDRAW:
                tvPayChannel.setText("实际到账金额");
                tvPayMoneyLeft.setVisibility(View.VISIBLE);
                tvPayMoneyRight.setVisibility(View.VISIBLE);
                tvDetailInfo.setVisibility(View.VISIBLE);
                if (withdrawFee != null) {
                    tvPayMoney.setText(withdrawFee.getCalculateAmount());
                    tvPayMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                    if (withdrawFee != null && withdrawFee.getT1State() == WithdrawFee.STATE_SELECTED) {
                        tvDetailInfo.setText("申请转出" + withdrawFee.getInputAmount() + "元");
                    } else {
                        tvDetailInfo.setText("申请转出" + withdrawFee.getInputAmount() + "元," + "手续费" + withdrawFee.getFee()
                                + "元");
                    }
                }
                break;
            // CONFIRM_PAY replaces the label with a string resource and removes the amount view
            // from the layout.
            case CONFIRM_PAY:
                tvPayChannel.setText(R.string.confrim_pay_dialog_info);
                tvPayMoney.setVisibility(View.GONE);
                break;
            // NO_EXTRA_TIP hides the label but keeps its space (INVISIBLE), and removes the amount
            // view entirely.
            case NO_EXTRA_TIP:
                tvPayChannel.setVisibility(View.INVISIBLE);
                tvPayMoney.setVisibility(View.GONE);
                break;
            // WALLET_PAY and any unlisted value show the amount with a yuan sign, e.g. "12.50"
            // becomes "￥12.50". An empty amount shows blank.
            case WALLET_PAY:
            default:
                tvPayMoney.setText(StringUtils.isEmpty(mAmount) ? "" : "￥" + mAmount);
                break;
        }
        // Verification fires on every change that leaves exactly six characters, so editing back
        // to six digits sends another request.
        gpv_pay_password.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onChanged(String psw) {
                if (psw.length() == 6) {
                    verifyPwd(psw);
                }
            }

            @Override
            public void onMaxLength(String psw) {
            }
        });

        // The soft keyboard is hidden only while the grid still has a window token, and the dialog
        // is dismissed after that.
        View.OnClickListener onCancelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.iv_cancle) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    if (gpv_pay_password.getWindowToken() != null)
                        imm.hideSoftInputFromWindow(gpv_pay_password.getWindowToken(), 0);
                    MyDialog.this.dismiss();
                }
            }
        };
        findViewById(R.id.iv_cancle)
                .setOnClickListener(onCancelClickListener);
        // Registered during onCreate, before the dialog appears, so the first onShow moves focus
        // to the grid and typed digits go straight into it.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                gpv_pay_password.forceInputViewGetFocus();
            }
        });
    }

    /**
     * Both outcomes dismiss this dialog first, so whatever follows runs with it closed.
     */
    private void verifyPwd(final String password) {
        MobilePayResClient.getInstance().verifyPwdOnly(password, new AbstractRestClient.ResponseCallBack() {
            @Override
            public void onFailure(Response response, Throwable throwable) {
                MyDialog.this.dismiss();
                // With no response, or a response without JSON data, the failure only closes the
                // dialog. Otherwise r_error_count and the server message go to the forget-password
                // dialog.
                if (response != null) {
                    JSONObject responseData = (JSONObject) response.getData();
                    if (responseData == null) {
                        return;
                    }
                    final int errorCount = JsonHelper.optInt(responseData, "r_error_count");

                    final ConfirmDialog confirmDialog = PayUtils.showForgetPwdDialog(activity, response.getMessage(),
                            errorCount, businessAccount);

                    confirmDialog.setOnDismissListener(new ConfirmDialog.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // When the forget-password dialog closes, a Message with what 101 is
                            // posted once the error count reaches 5 (e.g. 5 or 6), and 102 for any
                            // lower count such as 0 or 4.
                            if (errorCount >= 5) {
                                Message msg = new Message();
                                msg.what = 101;
                                EventBus.getDefault().post(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = 102;
                                EventBus.getDefault().post(msg);
                            }
                        }
                    });
                    confirmDialog.setOnRightBtnPressedListener(new ConfirmDialog.OnRightBtnPressedListener() {
                        @Override
                        public void onPressed() {
                            confirmDialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onSuccess(Response response) {
                // The verified password reaches the listener after the dialog closes. With no
                // listener registered, the result is dropped.
                MyDialog.this.dismiss();
                if (payPasswordListener != null) {
                    payPasswordListener.onVerifyPasswordSuccess(password);
                }
            }
        });
    }

    public void setOnPayPasswordListener(PayPasswordListener payPasswordListener) {
        this.payPasswordListener = payPasswordListener;
    }

    /**
     * 显示输入支付密码的弹窗
     *
     * @param activity 上下文对象
     * @param type     弹窗类型
     * @param amount   支付的金额
     */
    public void showCommonPayDialog(Activity activity, PayDialogType type, String amount) {
        // The fields are stored before show() because onCreate reads them. setDialogWidth runs
        // after show() and also needs activity.
        this.type = TYPE_COMMON_PAY_DIALOG;
        mAmount = amount;
        this.activity = activity;
        mPayDialogType = type;
        show();
        setDialogWidth();
    }

    /**
     * Withdraw variant. mAmount is left as it was, because the WITHDRAW case reads withdrawFee
     * instead.
     */
    public void showCommonPayDialog(Activity activity, PayDialogType type, WithdrawFee withdrawFee) {
        this.type = TYPE_COMMON_PAY_DIALOG;
        this.withdrawFee = withdrawFee;
        this.activity = activity;
        mPayDialogType = type;
        show();
        setDialogWidth();
    }

    public enum PayDialogType {
        WALLET_PAY, WITHDRAW, CONFIRM_PAY, NO_EXTRA_TIP
        // 钱包支付 或 提现 或显示文字 或只显示输入密码
    }

    /**
     * 车牛交易钱包担保服务入口
     */
    private void initCntJoinGuaranteeDialog() {
        // The left action is hidden but keeps its space, so the right action, which only closes
        // the dialog, is the single choice.
        TextView tvLeftAction = (TextView) findViewById(R.id.tv_left_action);
        TextView tvRightAction = (TextView) findViewById(R.id.tv_right_action);

        tvLeftAction.setVisibility(View.INVISIBLE);
        tvRightAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Sets the window width to nine tenths of the display width, e.g. 1080 px gives 1080*9/10 =
     * 972 px. Multiplying before dividing keeps integer precision.
     */
    private void setDialogWidth() {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = point.x * 9 / 10;
            window.setAttributes(lp);
        }
    }
}
