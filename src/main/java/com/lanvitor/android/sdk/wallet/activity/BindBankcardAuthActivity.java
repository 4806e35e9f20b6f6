/*
 * Collects a user's real name and ID number before a bank card is bound, or skips straight to
 * AddBankCardActivity when the server reports the user as already verified. onCreate registers
 * with EventBus and calls initView, which ties both fields to a length check and starts the audit
 * query. The audit response decides whether the screen forwards, shows a reminder dialog or waits
 * for input. submit uses the stored entrance value to choose between sending the typed identity
 * through PayUtils.sendApply and identifying the card with the identity held by the server.
 * onDestroy unregisters from the bus.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.api.model.PaymentInfo;
import com.lanvitor.android.sdk.wallet.api.model.SupportBank;
import com.lanvitor.android.sdk.wallet.dialogs.ConfirmDialog;
import com.lanvitor.android.sdk.wallet.dialogs.LoadingDialog;
import com.lanvitor.android.sdk.wallet.dialogs.MyDialog;
import com.lanvitor.android.sdk.wallet.network.ServiceAccessor;
import com.lanvitor.android.sdk.wallet.network.response_data.AuditInfo;
import com.lanvitor.android.sdk.wallet.utils.CommonUtils;
import com.lanvitor.android.sdk.wallet.utils.PayUtils;
import com.lanvitor.android.sdk.wallet.utils.SharedPreferencesUtils;
import com.lanvitor.android.sdk.wallet.utils.StringUtils;
import com.lanvitor.android.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

public class BindBankcardAuthActivity extends BaseActivity implements View.OnClickListener {
    private AuditInfo mRealNameInfoDTO;//实名认证的信息

    public static final String KEY_BASE_WALLET = "baseWallet";
    ConfirmDialog confirmDialog;
    private EditText et_id_card;
    private EditText et_card_owner;
    private TextView title;
    private TextView tv_submit;
    private String walletEntrance;

    private SupportBank supportBank;
    private LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walletsdk_activity_bind_bankcard_auth);
        PaymentInfo.getInstance().putIntoFlow(this);
        EventBus.getDefault().register(this);
        initView();
    }


    private void initView() {
        confirmDialog = new ConfirmDialog(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(true);//点击空白处可消失对话框
        supportBank = new SupportBank();
        title = (TextView) findViewById(R.id.title);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        // The entrance value is read once here. Both the title choice below and the branch taken
        // in submit depend on it, so a later change to the stored value has no effect on this
        // screen.
        walletEntrance = (String) SharedPreferencesUtils.getParam(BindBankcardAuthActivity.this, "KEY_WALLET_ENTRANCE_AND_PAY", "");
        et_id_card = (EditText) findViewById(R.id.et_id_card);
        et_card_owner = (EditText) findViewById(R.id.et_card_owner);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        findViewById(R.id.iv_cancel).setOnClickListener(this);
        CommonUtils.connectEditTextAndClearButton(et_id_card, findViewById(R.id.iv_clear_amount));
            // For these three entrance values the title is replaced. Any other value, including
            // the empty default, keeps the title from the layout.
            if ((walletEntrance.equals("WALLET_PAY")) || (walletEntrance.equals("CONFIRM_PAY"))||(walletEntrance.equals("SET_PAY_PASSWORD"))) {
            title.setText("验证身份信息");
        }

        // Both watchers run isValidForm again after every edit, so the submit button follows the
        // current contents of both fields.
        et_id_card.addTextChangedListener(new TextWatcher() {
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
        et_card_owner.addTextChangedListener(new TextWatcher() {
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
        requestHasAuth();
    }

    /**
     * Enables submit only when the ID has exactly 15 or 18 characters and the name is non-empty. A
     * 17-character ID, or an 18-character ID with an empty name, leaves it disabled. Lengths are
     * measured on the raw text, so surrounding spaces count. Until the first edit the button keeps
     * whatever state the layout gave it.
     */
    private void isValidForm() {
        String id = et_id_card.getText().toString();

        if ((id.length() != 15 && id.length() != 18) || et_card_owner.getText().length() <= 0) {
            tv_submit.setEnabled(false);
        } else {
            tv_submit.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_submit) {
            submit();//提交报备请求
        } else if (id == R.id.iv_cancel) {
            finish();
        }
    }

    //是否已认证过
    private void requestHasAuth() {
        ServiceAccessor.getWalletSpayService().getAuditInfo().enqueue(new Callback<StdResponse<AuditInfo>>() {
            @Override
            public void onResponse(Call<StdResponse<AuditInfo>> call, Response<StdResponse<AuditInfo>> response) {
                StdResponse<AuditInfo> body = response.body();
                // A missing body counts as null data. The outcome depends on mRealNameInfoDTO:
                // when the data is null, neither branch runs and the form stays open for manual
                // entry.
                mRealNameInfoDTO = body != null ? body.getData() : null;
                if (mRealNameInfoDTO != null) {
                    // When verified, marks the forget-password flow as an add-card flow in the
                    // cache, opens AddBankCardActivity and closes this screen, so the user never
                    // fills in the form.
                    if (mRealNameInfoDTO.isAuthenticated()) {//已经认证过
                        SharedPreferencesUtils.setCacheParam(BindBankcardAuthActivity.this, "KEY_FORGET_PWD", "FORGET_PWD_ADD_CARD");
                        Intent intent = new Intent(BindBankcardAuthActivity.this,AddBankCardActivity.class);
                        BindBankcardAuthActivity.this.startActivity(intent);
                        finish();
                    } else {//没有认证过，认证后再收集新卡信息
                        showAuthRemindDialog();
                    }
                }
            }

            // A failure is ignored: mRealNameInfoDTO stays null, and submit then treats the user
            // as unverified.
            @Override
            public void onFailure(Call<StdResponse<AuditInfo>> call, Throwable t) {
            }
        });
    }


    /**
     * EventBus delivers posted Message objects here by its onEvent naming convention. Only what ==
     * 100 is acted on, by running PayUtils.checkAuthBankCard against the root view; every other
     * code is ignored.
     */
    public void onEvent(Message event) {
        switch (event.what) {
            case 100:
                PayUtils.checkAuthBankCard(BindBankcardAuthActivity.this, findViewById(R.id.root));
                break;
            default:
                break;
        }
    }

    //实名认证提醒弹框
    private void showAuthRemindDialog() {
        MyDialog myDialog = new MyDialog(this, R.style.full_screem_dialog);
        myDialog.showBoundRemindDialog(BindBankcardAuthActivity.this);
    }


    //认证提交
    private void submit() {
        // The pay and password entrances send the typed identity whatever the audit result said.
        // The name is checked before the ID, so with both blank only the name prompt appears.
        if (walletEntrance.equals("WALLET_PAY") || walletEntrance.equals("SET_PAY_PASSWORD")|| walletEntrance.equals("CONFIRM_PAY")) {
            if (StringUtils.isBlank(et_card_owner.getText().toString())) {
                ToastUtil.show("请输入真实姓名");
            } else if (StringUtils.isBlank(et_id_card.getText().toString())) {
                ToastUtil.show("请输入身份证号码");
            } else {
                // Values are trimmed before sending, and the same trimmed values are copied into
                // supportBank.
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("name", et_card_owner.getText().toString().trim());
                params.put("id_number", et_id_card.getText().toString().trim());
                supportBank.setRealName(et_card_owner.getText().toString().trim());
                supportBank.setIdCardNum(et_id_card.getText().toString().trim());
                PayUtils.sendApply(BindBankcardAuthActivity.this, walletEntrance, params);
            }

        } else{
            // mRealNameInfoDTO is null until the audit response arrives, or if the request failed,
            // so an early tap also takes this manual-entry path.
            if (mRealNameInfoDTO == null || !mRealNameInfoDTO.isAuthenticated()) {
                if (StringUtils.isBlank(et_card_owner.getText().toString())) {
                    ToastUtil.show("请输入真实姓名");
                    return;
                }
                if (StringUtils.isBlank(et_id_card.getText().toString())) {
                    ToastUtil.show("请输入身份证号码");
                } else {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("name", et_card_owner.getText().toString().trim());
                    params.put("id_number", et_id_card.getText().toString().trim());
                    supportBank.setRealName(et_card_owner.getText().toString().trim());
                    supportBank.setIdCardNum(et_id_card.getText().toString().trim());
                    PayUtils.sendApply(BindBankcardAuthActivity.this, walletEntrance, params);
                }
            } else {
                // Verified users skip the form. The name and ID number held by the server are
                // copied into supportBank and the card is identified directly; the typed fields
                // are ignored.
                supportBank.setRealName(mRealNameInfoDTO.getRealName());
                supportBank.setIdCardNum(mRealNameInfoDTO.getIdNumber());
                PayUtils.bankCardIdentify(BindBankcardAuthActivity.this, walletEntrance, supportBank, "0");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate. EventBus keeps references to registered
        // subscribers, so leaving this out would keep delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
