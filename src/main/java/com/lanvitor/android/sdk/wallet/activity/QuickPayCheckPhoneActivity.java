/*
 * Verifies the phone number reserved with a bank card before a verification code is sent. It
 * starts with the bank name, card id, card number (spaces stripped), channel code and a new-bind
 * flag. It closes at once if the name, number or channel is empty, and again if audit info cannot
 * be loaded. Submit needs loaded audit info and a form that passes isValidForm. It then calls
 * bankInfoCheck with the card number, real name, phone, ID number and channel, and hands the
 * returned bindNo and these values to QuickPaySendVCodeActivity.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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
import com.lanvitor.android.sdk.wallet.api.Constant;
import com.lanvitor.android.sdk.wallet.dialogs.BankPhoneInfoDialog;
import com.lanvitor.android.sdk.wallet.dialogs.ConfirmDialog;
import com.lanvitor.android.sdk.wallet.dialogs.LoadingDialog;
import com.lanvitor.android.sdk.wallet.network.ServiceAccessor;
import com.lanvitor.android.sdk.wallet.network.response_data.AuditInfo;
import com.lanvitor.android.sdk.wallet.network.response_data.BankInfoCheckDTO;
import com.lanvitor.android.sdk.wallet.utils.CommonUtils;
import com.lanvitor.android.sdk.wallet.utils.NetworkToastUtil;
import com.lanvitor.android.sdk.wallet.utils.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

public class QuickPayCheckPhoneActivity extends BaseActivity implements View.OnClickListener {

    private static final String KEY_BANK_NAME = "key_bank_name";
    private static final String KEY_BANK_CARD_ID = "key_bank_card_id";
    private static final String KEY_BANK_CARD_NO = "key_bank_card_no";
    private static final String KEY_CHANNEL_CODE = "key_channel_code";
    private static final String KEY_IS_NEW_BIND = "key_is_new_bind";

    private EditText et_card_type;
    private EditText et_phone;
    private TextView tv_submit;
    private CheckBox cb_agree;
    /**
     * Cancelable dialog used only around the bankInfoCheck request; the audit request in onCreate
     * uses its own local dialog.
     */
    private LoadingDialog loadingDialog;

    private String mBankName;
    private String mBankCardId;
    private String mBankCardNo;
    private String mChannelCode;
    private boolean mIsNewBindCard;
    /**
     * Null until the audit response carries data; submit clicks are ignored while it is null.
     */
    private AuditInfo mRealNameInfoDTO;

    private ImageView iv_phone_info;
    private ImageView iv_clear;

    /**
     * bankCardNo must be non-null because replace is called on it; bankCardId may be empty and is
     * not checked on arrival.
     */
    public static void start(Activity activity, String bankName, String bankCardId, String bankCardNo, String channelCode,
        boolean isNewBindCard) {
        activity.startActivity(new Intent(activity, QuickPayCheckPhoneActivity.class)
            .putExtra(KEY_BANK_NAME, bankName)
            .putExtra(KEY_BANK_CARD_ID, bankCardId)
            .putExtra(KEY_BANK_CARD_NO, bankCardNo.replace(" ", ""))
            .putExtra(KEY_CHANNEL_CODE, channelCode)
            .putExtra(KEY_IS_NEW_BIND, isNewBindCard));
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walletsdk_activity_reserved_phone);
        Intent intent = getIntent();
        mBankName = intent.getStringExtra(KEY_BANK_NAME);
        mBankCardId = intent.getStringExtra(KEY_BANK_CARD_ID);
        mBankCardNo = intent.getStringExtra(KEY_BANK_CARD_NO);
        mChannelCode = intent.getStringExtra(KEY_CHANNEL_CODE);
        mIsNewBindCard = intent.getBooleanExtra(KEY_IS_NEW_BIND, false);
        // Bank name, card number and channel are required; the card id and new-bind flag are not.
        if (TextUtils.isEmpty(mBankName)
            || TextUtils.isEmpty(mBankCardNo)
            || TextUtils.isEmpty(mChannelCode)
           ) {
            finish();
            return;
        }
        // Views are set up before the audit request so callbacks and clicks find them in place.
        initView();
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        ServiceAccessor.getWalletSpayService().getAuditInfo().enqueue(new Callback<StdResponse<AuditInfo>>() {
            @Override public void onResponse(Call<StdResponse<AuditInfo>> call, Response<StdResponse<AuditInfo>> response) {
                // Without a body or data, the audit info is unavailable and the screen closes.
                loadingDialog.dismiss();
                if (response.body() == null || response.body().getData() == null) {
                    QuickPayCheckPhoneActivity.this.finish();
                    return;
                }
                mRealNameInfoDTO = response.body().getData();
            }

            @Override
            public void onFailure(Call<StdResponse<AuditInfo>> call, Throwable t) {
                loadingDialog.dismiss();
                NetworkToastUtil.showMessage(t, "");
                QuickPayCheckPhoneActivity.this.finish();
            }
        });
    }

    private void initView() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(true);
        ((TextView) findViewById(R.id.carDetail_titleBar_Text)).setText("验证手机号");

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

        // Watchers are attached before setBankData fills the card text, so that setText already
        // runs isValidForm once.
        setTextWatcher(new EditText[] { et_card_type, et_phone });
        setBankData();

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

    /**
     * Shows the clear button while the phone field has text, and the info icon when it is empty.
     */
    private void photoLayout() {
        if (et_phone.getText().length() > 0) {
            iv_clear.setVisibility(View.VISIBLE);
            iv_phone_info.setVisibility(View.GONE);
        } else {
            iv_clear.setVisibility(View.GONE);
            iv_phone_info.setVisibility(View.VISIBLE);
        }
    }

    private void setBankData() {
        // Uses the last four characters, for example "6222021234567890" gives "7890" and the label
        // "<bank> 借记卡 (7890)". A number of four or fewer characters gives an empty tail.
        String cardNoTail = mBankCardNo.length() > 4 ? mBankCardNo.substring(mBankCardNo.length() - 4) : "";
        et_card_type.setText(mBankName + " 借记卡 (" + cardNoTail + ")");
    }

    @Override public void onClick(View view) {

        // Rapid repeat taps on any view are dropped before dispatch.
        if (CommonUtils.isFastDoubleClick(view)) {
            return;
        }

        final int id = view.getId();
        if (id == R.id.iv_cancel) {
            CommonUtils.finishActivityWithAnim(this, R.anim.slide_right_out);
        } else if (id == R.id.tv_submit) {
            // Submits made before audit info arrives are silently ignored.
            if (mRealNameInfoDTO == null) {
                return;
            }
            loadingDialog.show();
            // The trimmed phone is sent, although isValidForm measured the untrimmed length.
            final String phoneNum = et_phone.getText().toString().trim();
            Call<StdResponse<BankInfoCheckDTO>> call = ServiceAccessor.getWalletSpayService().bankInfoCheck(mBankCardNo, mRealNameInfoDTO.getRealName(),
                    phoneNum, mRealNameInfoDTO.getIdNumber(), mChannelCode);

            call.enqueue(new Callback<StdResponse<BankInfoCheckDTO>>() {
                @Override
                public void onResponse(Call<StdResponse<BankInfoCheckDTO>> call,
                                       Response<StdResponse<BankInfoCheckDTO>> response) {
                    loadingDialog.dismiss();
                    StdResponse<BankInfoCheckDTO> data = response.body();
                    // Only the bindNo from the check response is carried forward. A null body or
                    // null data shows a message instead.
                    if (data == null || data.getData() == null) {
                        showConfimDialog(QuickPayCheckPhoneActivity.this, "验证失败");
                        return;
                    }
                    String bindNo = data.getData().bindNo;

                    // The check values are carried forward together with the bank card id and
                    // new-bind flag from the intent.
                    QuickPaySendVCodeActivity.Params params = new QuickPaySendVCodeActivity.Params(mBankCardNo, mChannelCode, bindNo, phoneNum, mRealNameInfoDTO.getRealName(),
                            mRealNameInfoDTO.getIdNumber(), mIsNewBindCard, mBankCardId);
                    QuickPaySendVCodeActivity.start(QuickPayCheckPhoneActivity.this, params);
                }

                @Override
                public void onFailure(Call<StdResponse<BankInfoCheckDTO>> call, Throwable t) {
                    loadingDialog.dismiss();
                    showConfimDialog(QuickPayCheckPhoneActivity.this, NetworkToastUtil.getMessage(t, ""));
                }
            });
        } else if (id == R.id.tv_agreement) {
            WebViewActivity.start(this, Constant.URL_WALLET_AGREEMENT);
        } else if (id == R.id.cb_agree) {
            // The checkbox has no text watcher, so its click recomputes the button state here.
            isValidForm();
        } else if (id == R.id.iv_phone_info) {
            showBankPhoneDialog();
        } else if (id == R.id.iv_clear) {
            // Clearing the text fires both watchers, updating the icons and disabling submit.
            et_phone.setText("");
        }
    }

    private void showBankPhoneDialog() {
        // The dialog window is pinned to the bottom and stretched to fill the screen in both
        // directions.
        BankPhoneInfoDialog dialog = new BankPhoneInfoDialog(this, R.style.dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        dialog.show();
    }

    /**
     * Static so any Context can show a message with a single "确定" button that only dismisses it.
     */
    public static void showConfimDialog(Context activity, String message) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setMessage(message);
        confirmDialog.setLeftButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    private void setTextWatcher(EditText[] editTexts) {
        for (EditText et : editTexts) {
            et.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override public void afterTextChanged(Editable s) {
                    isValidForm();
                }
            });
        }
    }

    /**
     * Requires card text, a phone longer than ten characters and a checked agreement. For example,
     * "13800138000" has 11 characters and passes, while a 10-character entry keeps submit
     * disabled.
     */
    private void isValidForm() {
        if (!StringUtils.isEmpty(et_card_type.getText().toString())
            && !StringUtils.isEmpty(et_phone.getText().toString())
                && et_phone.getText().length() > 10
            && cb_agree.isChecked()
            ) {
            tv_submit.setEnabled(true);
        } else {
            tv_submit.setEnabled(false);
        }
    }
}
