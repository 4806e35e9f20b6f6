package com.lanvitor.android.sdk.wallet.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.Constant;
import com.lanvitor.android.sdk.wallet.api.MobilePayResClient;
import com.lanvitor.android.sdk.wallet.api.Response;
import com.lanvitor.android.sdk.wallet.api.model.PaymentInfo;
import com.lanvitor.android.sdk.wallet.api.model.SupportBank;
import com.lanvitor.android.sdk.wallet.dialogs.LoadingDialog;
import com.lanvitor.android.sdk.wallet.utils.CommonUtils;
import com.lanvitor.android.sdk.wallet.utils.NetworkToastUtil;
import com.lanvitor.android.sdk.wallet.utils.PasswordHelper;
import com.lanvitor.android.sdk.wallet.utils.SharedPreferencesUtils;
import com.lanvitor.android.utils.ToastUtil;

/**
 * The code the server sent to the card's reserved phone (extras KEY_TELEPHONE_NUMBER and the
 * card). It binds the card; when the pay password is being recovered (KEY_FORGET_PWD), the code
 * or the new card then lets the user set a new pay password.
 */
public class SendVCodeActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_validate;
    private String mPhone;
    private SupportBank mSupportBank;
    private String mForgetPwdFlow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walletsdk_activity_send_vcode);
        // Joining the flow lets closeActivityFlow close this screen together with the rest of the
        // flow.
        PaymentInfo.getInstance().putIntoFlow(this);
        mPhone = getIntent().getStringExtra("KEY_TELEPHONE_NUMBER");
        mSupportBank = (SupportBank) getIntent().getSerializableExtra(Constant.KEY_SUPPORT_SELECT_BANK_CARD);
        // This is empty outside password recovery; submit then only binds the card and closes the
        // flow.
        mForgetPwdFlow = (String) SharedPreferencesUtils.getParam(this, Constant.KEY_FORGET_PWD, "");
        et_validate = (EditText) findViewById(R.id.et_validate);
        ((TextView) findViewById(R.id.tv_tip)).setText("本次操作需要短信验证，验证码已发送至手机：" + mPhone + "，请按提示操作");
        findViewById(R.id.tv_submit).setOnClickListener(this);
        findViewById(R.id.tv_send_sms).setOnClickListener(this);
        findViewById(R.id.tv_send_voice).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Repeated taps are dropped, so one tap sends one code or one submit.
        if (CommonUtils.isFastDoubleClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            finish();
        } else if (id == R.id.tv_send_sms) {
            MobilePayResClient.getInstance().sendMessageVCode(mPhone, toastOnFailure());
        } else if (id == R.id.tv_send_voice) {
            MobilePayResClient.getInstance().sendVoiceVCode(mPhone, toastOnFailure());
        } else if (id == R.id.tv_submit) {
            // An empty code is still sent; the server's answer decides.
            submit(et_validate.getText().toString().trim());
        }
    }

    private void submit(String code) {
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        AbstractRestClient.ResponseCallBack callBack = new AbstractRestClient.ResponseCallBack() {
            @Override
            public void onSuccess(Response response) {
                loadingDialog.dismiss();
                // Both recovery flows go on to setting a new password; any other flow ends here
                // with the card bound.
                if (Constant.FORGET_PWD_CLICK_CARD.equals(mForgetPwdFlow) || Constant.FORGET_PWD_ADD_CARD.equals(mForgetPwdFlow)) {
                    resetPassword();
                } else {
                    ToastUtil.show("绑定成功");
                    PaymentInfo.getInstance().closeActivityFlow();
                }
            }

            @Override
            public void onFailure(Response response, Throwable e) {
                loadingDialog.dismiss();
                NetworkToastUtil.showResponseMessage(response, e, "验证失败");
            }
        };
        // In the click-card flow the card is already bound, so only the code is checked. Every
        // other flow needs mSupportBank from the intent, because it binds the card with the phone
        // and code.
        if (Constant.FORGET_PWD_CLICK_CARD.equals(mForgetPwdFlow)) {
            MobilePayResClient.getInstance().verifyVCode(code, callBack);
        } else {
            mSupportBank.setPhoneNum(mPhone);
            mSupportBank.setvCode(code);
            MobilePayResClient.getInstance().addBankCard(mSupportBank, callBack);
        }
    }

    private void resetPassword() {
        PasswordHelper.showDirectModifyPassWord(findViewById(android.R.id.content), new PasswordHelper.VerifyPwdAdapter() {
            @Override
            public void onVerifyNewPwdSuccess() {
                // The recovery flag is cleared only after the new password is accepted, so an
                // abandoned recovery leaves it set.
                SharedPreferencesUtils.setCacheParam(SendVCodeActivity.this, Constant.KEY_FORGET_PWD, "");
                PaymentInfo.getInstance().closeActivityFlow();
            }
        });
    }

    /**
     * Used for both resend buttons. It toasts either outcome and shows no loading dialog.
     */
    private AbstractRestClient.ResponseCallBack toastOnFailure() {
        return new AbstractRestClient.ResponseCallBack() {
            @Override
            public void onSuccess(Response response) {
                ToastUtil.show("验证码已发送");
            }

            @Override
            public void onFailure(Response response, Throwable e) {
                NetworkToastUtil.showResponseMessage(response, e, "发送失败");
            }
        };
    }
}
