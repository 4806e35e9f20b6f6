package com.lanvitor.android.sdk.wallet.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.api.Constant;
import com.lanvitor.android.sdk.wallet.api.model.PaymentInfo;
import com.lanvitor.android.sdk.wallet.api.model.SupportBank;
import com.lanvitor.android.sdk.wallet.network.ServiceAccessor;
import com.lanvitor.android.sdk.wallet.network.response_data.AuditInfo;
import com.lanvitor.android.sdk.wallet.utils.CommonUtils;
import com.lanvitor.android.sdk.wallet.utils.Luhn;
import com.lanvitor.android.sdk.wallet.utils.NetworkToastUtil;
import com.lanvitor.android.sdk.wallet.utils.PayUtils;
import com.lanvitor.android.sdk.wallet.utils.SharedPreferencesUtils;
import com.lanvitor.android.utils.ToastUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

/**
 * Binds a debit card to the wallet of a user who passed the real-name check: the card must be the
 * user's own, so the owner is the real name on record and only the number is typed.
 */
public class AddBankCardActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_card_no;
    private TextView tv_submit;
    private SupportBank mSupportBank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walletsdk_activity_add_bank_card);
        PaymentInfo.getInstance().putIntoFlow(this);
        // Without the extra, a blank SupportBank gets the real name and ID number once the audit
        // info arrives.
        mSupportBank = (SupportBank) getIntent().getSerializableExtra(Constant.KEY_SUPPORT_SELECT_BANK_CARD);
        if (mSupportBank == null) {
            mSupportBank = new SupportBank();
        }
        // The owner is never typed. The unverified rows are hidden and the name field is
        // read-only.
        findViewById(R.id.ll_not_auth_name).setVisibility(View.GONE);
        findViewById(R.id.ll_id_card).setVisibility(View.GONE);
        findViewById(R.id.ll_already_auth_name).setVisibility(View.VISIBLE);
        findViewById(R.id.et_card_owner_already_auth).setFocusable(false);
        findViewById(R.id.iv_cancel).setOnClickListener(this);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        // Submit stays off until the number's length is in range.
        tv_submit.setEnabled(false);
        et_card_no = (EditText) findViewById(R.id.et_confirm_card_no);
        CommonUtils.connectEditTextAndClearButton(et_card_no, findViewById(R.id.iv_clear_confirm_card));
        CommonUtils.addFourDigitCardFormatWatcher(et_card_no);
        et_card_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The spaces from the four-digit format are not counted. "6222 0212 3456 7890" has
                // 16 digits and enables submit; 12 to 19 digits are allowed.
                int length = s.toString().replace(" ", "").length();
                tv_submit.setEnabled(length >= 12 && length <= 19);
            }
        });
        // The real name and ID number come from the server's record of the real-name check, not
        // from input.
        ServiceAccessor.getWalletSpayService().getAuditInfo().enqueue(new Callback<StdResponse<AuditInfo>>() {
            @Override
            public void onResponse(Call<StdResponse<AuditInfo>> call, Response<StdResponse<AuditInfo>> response) {
                AuditInfo auditInfo = response.body().getData();
                mSupportBank.setRealName(auditInfo.getRealName());
                mSupportBank.setIdCardNum(auditInfo.getIdNumber());
                ((TextView) findViewById(R.id.et_card_owner_already_auth)).setText(auditInfo.getRealName());
            }

            @Override
            public void onFailure(Call<StdResponse<AuditInfo>> call, Throwable t) {
                NetworkToastUtil.showMessage(t, "");
                // Without that record the card cannot be tied to its owner, so the screen closes.
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_cancel) {
            finish();
        } else if (v.getId() == R.id.tv_submit) {
            String cardNo = et_card_no.getText().toString();
            // A number that Luhn.luhn rejects stops here, before any request is sent.
            if (!Luhn.luhn(cardNo)) {
                ToastUtil.show("卡号输入有误，请核对后重新输入");
                return;
            }
            mSupportBank.setCardNo(cardNo);
            // The entrance saved for the current flow is passed on, or "" when none was saved.
            String entrance = (String) SharedPreferencesUtils.getParam(this, Constant.KEY_WALLET_ENTRANCE_AND_PAY, "");
            PayUtils.bankCardIdentify(this, entrance, mSupportBank, "0");
        }
    }
}
