package com.lanvitor.android.sdk.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.Constant;
import com.lanvitor.android.sdk.wallet.api.MobilePayResClient;
import com.lanvitor.android.sdk.wallet.api.Response;
import com.lanvitor.android.sdk.wallet.api.model.BankCard;
import com.lanvitor.android.sdk.wallet.api.model.PaymentInfo;
import com.lanvitor.android.sdk.wallet.api.model.SupportBank;
import com.lanvitor.android.sdk.wallet.dialogs.LoadingDialog;
import com.lanvitor.android.sdk.wallet.network.ServiceAccessor;
import com.lanvitor.android.sdk.wallet.network.response_data.AuditInfo;
import com.lanvitor.android.sdk.wallet.utils.CommonUtils;
import com.lanvitor.android.sdk.wallet.utils.NetworkToastUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.ext.bean.StdResponse;

/**
 * Recovers the pay password through a bound card (extra BANK_CARD): the user types the card's
 * full number and its reserved phone, the server checks them and sends that phone a code.
 */
public class ForgetPayPwdDetailActivity extends BaseActivity implements View.OnClickListener {

    private BankCard mBankCard;
    private String mVerifyType;
    private AuditInfo mAuditInfo;
    private EditText et_card_no;
    private EditText et_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walletsdk_activity_forget_pwd_detail);
        PaymentInfo.getInstance().putIntoFlow(this);
        // BANK_CARD is required, because its name and tail number are shown at once.
        mBankCard = (BankCard) getIntent().getSerializableExtra("BANK_CARD");
        // verify_type may be absent; it is passed to the server unchanged.
        mVerifyType = getIntent().getStringExtra("verify_type");
        ((TextView) findViewById(R.id.tv_bank_name)).setText(mBankCard.getBankName() + " 借记卡 (" + mBankCard.getTailNum() + ")");
        et_card_no = (EditText) findViewById(R.id.et_card_no);
        et_phone = (EditText) findViewById(R.id.et_phone);
        CommonUtils.addFourDigitCardFormatWatcher(et_card_no);
        findViewById(R.id.iv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        // The real name and ID number come from the real-name record, which must be loaded before
        // submit can act.
        ServiceAccessor.getWalletSpayService().getAuditInfo().enqueue(new Callback<StdResponse<AuditInfo>>() {
            @Override
            public void onResponse(Call<StdResponse<AuditInfo>> call, retrofit2.Response<StdResponse<AuditInfo>> response) {
                mAuditInfo = response.body().getData();
            }

            @Override
            public void onFailure(Call<StdResponse<AuditInfo>> call, Throwable t) {
                NetworkToastUtil.showMessage(t, "");
                // The screen cannot verify without that record, so it closes.
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A quick second tap is ignored, so one submit sends one request.
        if (CommonUtils.isFastDoubleClick(v)) {
            return;
        }
        if (v.getId() == R.id.iv_cancel) {
            finish();
        } else if (v.getId() == R.id.tv_submit && mAuditInfo != null) {
            final SupportBank supportBank = new SupportBank();
            supportBank.setName(mBankCard.getBankName());
            // The card number is taken as typed; only the phone is trimmed.
            supportBank.setCardNo(et_card_no.getText().toString());
            supportBank.setRealName(mAuditInfo.getRealName());
            supportBank.setIdCardNum(mAuditInfo.getIdNumber());
            final String phone = et_phone.getText().toString().trim();
            final LoadingDialog loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
            MobilePayResClient.getInstance().verifyBankCard(mVerifyType, mBankCard.getBank_num(), supportBank, phone,
                    new AbstractRestClient.ResponseCallBack() {
                        @Override
                        public void onSuccess(Response response) {
                            // The loading dialog is dismissed on both outcomes.
                            loadingDialog.dismiss();
                            // The code screen gets the phone the code was sent to, and the card
                            // with the owner's details.
                            startActivity(new Intent(ForgetPayPwdDetailActivity.this, SendVCodeActivity.class)
                                    .putExtra("KEY_TELEPHONE_NUMBER", phone)
                                    .putExtra(Constant.KEY_SUPPORT_SELECT_BANK_CARD, supportBank));
                        }

                        @Override
                        public void onFailure(Response response, Throwable e) {
                            loadingDialog.dismiss();
                            NetworkToastUtil.showResponseMessage(response, e, "验证失败");
                        }
                    });
        }
    }
}
