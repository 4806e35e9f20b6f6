/*
 * Asks for the phone number reserved with a chosen bank card before verifying that card. The
 * selected SupportBank arrives as a serialized extra and fills the card label. Text watchers on
 * both fields and clicks on the agreement checkbox recompute whether submit is enabled. Submit
 * sends the card and trimmed number to verifyBankCard under a loading dialog. On success it opens
 * SendVCodeActivity with both values; on failure it shows the response message in a confirm
 * dialog. A second watcher on the phone field swaps a clear icon with an info icon.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.Constant;
import com.lanvitor.android.sdk.wallet.api.MobilePayResClient;
import com.lanvitor.android.sdk.wallet.api.Response;
import com.lanvitor.android.sdk.wallet.api.model.PaymentInfo;
import com.lanvitor.android.sdk.wallet.api.model.SupportBank;
import com.lanvitor.android.sdk.wallet.dialogs.BankPhoneInfoDialog;
import com.lanvitor.android.sdk.wallet.dialogs.ConfirmDialog;
import com.lanvitor.android.sdk.wallet.dialogs.LoadingDialog;
import com.lanvitor.android.sdk.wallet.utils.CommonUtils;
import com.lanvitor.android.sdk.wallet.utils.StringUtils;

public class ReservedPhoneActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_card_type, et_phone;
    private TextView tv_submit;
    private CheckBox cb_agree;
    private LoadingDialog loadingDialog;
    private SupportBank mSupportBank;
    private ImageView iv_phone_info, iv_clear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walletsdk_activity_reserved_phone);
        // Hands this activity to the PaymentInfo singleton's flow before any views are built.
        PaymentInfo.getInstance().putIntoFlow(ReservedPhoneActivity.this);
        initView();
    }

    private void initView() {
        loadingDialog = new LoadingDialog(this);
        // Cancelable, so back dismisses the dialog while a verification is pending.
        loadingDialog.setCancelable(true);
        // The same key the success path uses to pass the card on to SendVCodeActivity.
        mSupportBank = (SupportBank) getIntent().getSerializableExtra("SUPPORT_SELECT_BANK_CARD");
        et_card_type = (EditText) findViewById(R.id.et_card_type);
        et_phone = (EditText) findViewById(R.id.et_phone);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        cb_agree = (CheckBox) findViewById(R.id.cb_agree);
        iv_phone_info = (ImageView) findViewById(R.id.iv_phone_info);
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        iv_clear.setOnClickListener(this);
        iv_phone_info.setOnClickListener(this);
        findViewById(R.id.iv_cancel).setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        findViewById(R.id.tv_agreement).setOnClickListener(this);
        cb_agree.setOnClickListener(this);

        EditText[] mEditText = new EditText[]{et_card_type, et_phone};
        // Both fields re-run validation after every change. et_phone also gets a second watcher
        // below for its icons.
        setTextWatcher(mEditText);

        // Without a card the label stays empty, so validation keeps submit disabled.
        if (mSupportBank != null) {
            setBankData(mSupportBank);
        }

        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                photoLayout();
            }
        });
    }

    private void photoLayout() {
        // The clear icon and the info icon swap places: the clear icon shows while text exists,
        // the info icon while the field is empty.
        if (et_phone.getText().length() > 0) {
            iv_clear.setVisibility(View.VISIBLE);
            iv_phone_info.setVisibility(View.GONE);
        } else {
            iv_clear.setVisibility(View.GONE);
            iv_phone_info.setVisibility(View.VISIBLE);
        }
    }

    private void setBankData(SupportBank supportBank) {
        String cardNo = supportBank.getCardNo();
        String cardTail = "";
        // Takes the last four characters only when the number is longer than four. For example,
        // "1234567890123456" gives "3456", while four or fewer characters give an empty tail.
        if (cardNo != null && cardNo.length() > 4) {
            cardTail = cardNo.substring(cardNo.length() - 4);
        }
        // The label reads the bank name, a debit-card tag, then the tail in parentheses.
        et_card_type.setText(supportBank.getName() + " 借记卡 (" + cardTail + ")");

    }

    @Override
    public void onClick(View v) {

        if (CommonUtils.isFastDoubleClick(v)) {
            return;
        }
        int i = v.getId();
        if (i == R.id.iv_cancel) {
            CommonUtils.finishActivityWithAnim(this, R.anim.slide_right_out);

        } else if (i == R.id.tv_submit) {
            loadingDialog.show();
            // The trimmed value is both sent and forwarded, so surrounding spaces do not reach the
            // next screen.
            final String phoneNum = et_phone.getText().toString().trim();
            MobilePayResClient.getInstance().verifyBankCard(this.mSupportBank, phoneNum, new AbstractRestClient.ResponseCallBack() {
                @Override
                public void onFailure(Response response, Throwable throwable) {
                    loadingDialog.dismiss();
                    // When the callback gets no response object, only the loading dialog closes
                    // and no message is shown.
                    if (response != null) {
                        ReservedPhoneActivity.showConfimDialog(ReservedPhoneActivity.this, response.getMessage());
                    }
                }

                @Override
                public void onSuccess(Response response) {
                    loadingDialog.dismiss();
                    Intent intent = new Intent(ReservedPhoneActivity.this, SendVCodeActivity.class);
                    intent.putExtra("KEY_TELEPHONE_NUMBER", phoneNum);
                    intent.putExtra("SUPPORT_SELECT_BANK_CARD", mSupportBank);
                    startActivity(intent);
                }
            });
        } else if (i == R.id.tv_agreement) {
            WebViewActivity.start(ReservedPhoneActivity.this, Constant.URL_WALLET_AGREEMENT);
        } else if (i == R.id.cb_agree) {
            // The checkbox has no watcher, so its click re-runs validation directly.
            isValidForm();
        } else if (i == R.id.iv_phone_info) {
            showBankPhoneDialog();
        } else if (i == R.id.iv_clear) {
            et_phone.setText("");
        }
    }

    private void showBankPhoneDialog() {
        // Anchors the dialog at the bottom and stretches its window to full width and height.
        BankPhoneInfoDialog bankPhoneInfoDialog = new BankPhoneInfoDialog(ReservedPhoneActivity.this, R.style.dialog);
        Window window = bankPhoneInfoDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(wlp);
        }
        bankPhoneInfoDialog.show();
    }

    private void setTextWatcher(EditText[] mEditText) {
        for (EditText aMEditText : mEditText) {
            aMEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    isValidForm();
                }
            });
        }
    }

    private void isValidForm() {
        // Submit needs a non-empty card label, a phone entry of at least 11 characters and the
        // agreement ticked. For example, 10 digits keep it disabled and 11 enable it.
        if (!StringUtils.isEmpty(et_card_type.getText().toString())
                && !StringUtils.isEmpty(et_phone.getText().toString())
                && et_phone.getText().length() > 10
                && cb_agree.isChecked()) {
            tv_submit.setEnabled(true);
        } else {
            tv_submit.setEnabled(false);
        }
    }

    /**
     * Static, so any context can show a one-button message dialog whose button only dismisses it.
     */
    public static void showConfimDialog(Context context, String message) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setMessage(message);
        confirmDialog.setLeftButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }
}
