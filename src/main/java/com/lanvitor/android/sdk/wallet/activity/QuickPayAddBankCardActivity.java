/*
 * Collects a bank card to bind for quick pay and sends the user on to phone verification. On open
 * it fetches supported-bank info and the user's audit info at the same time. An authenticated user
 * only types a card number, and a loaded audit record that is not authenticated closes the screen.
 * The number must pass a Luhn check and then bankCardIdentify, after which
 * QuickPayCheckPhoneActivity is started. When no audit data has loaded, submit instead sends the
 * typed name and ID number to applyAuthenticate and posts an EventBus Message.
 */
package com.lanvitor.android.sdk.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.api.AbstractRestClient;
import com.lanvitor.android.sdk.wallet.api.AuthenticateRestClient;
import com.lanvitor.android.sdk.wallet.api.MobilePayResClient;
import com.lanvitor.android.sdk.wallet.api.model.IdentifyBankCard;
import com.lanvitor.android.sdk.wallet.api.model.PaymentInfo;
import com.lanvitor.android.sdk.wallet.api.model.SupportBank;
import com.lanvitor.android.sdk.wallet.api.model.SupportBankInfo;
import com.lanvitor.android.sdk.wallet.dialogs.ConfirmDialog;
import com.lanvitor.android.sdk.wallet.dialogs.LoadingDialog;
import com.lanvitor.android.sdk.wallet.network.ServiceAccessor;
import com.lanvitor.android.sdk.wallet.network.response_data.AuditInfo;
import com.lanvitor.android.sdk.wallet.utils.CommonUtils;
import com.lanvitor.android.sdk.wallet.utils.Luhn;
import com.lanvitor.android.sdk.wallet.utils.NetworkToastUtil;
import com.lanvitor.android.sdk.wallet.utils.StringUtils;
import com.lanvitor.android.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

public class QuickPayAddBankCardActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra holding the payment amount; read once in onCreate and passed unchanged to
     * bankCardIdentify.
     */
    private static final String KEY_AMOUNT = "key_amount";

    private TextView tv_submit;
    private EditText et_card_owner;
    private EditText et_card_no;
    private EditText et_id_card;
    /**
     * Starts empty and is replaced by the H5 value of the first supported-bank item; opened by
     * tv_check and copied into supportBank on submit.
     */
    private String supportBankH5 = "";
    /**
     * Created in initView and refilled by each submit from the audit record or from the typed
     * fields, depending on the path taken.
     */
    private SupportBank supportBank;
    ConfirmDialog confirmDialog;
    private TextView tv_support_bank_info;

    private TextView tv_check;

    /**
     * Stays null until getAuditInfo returns a body with data; whether it is null and authenticated
     * selects the branch in submit.
     */
    private AuditInfo mRealNameInfoDTO;


    /**
     * These views start in the layout's default state and are switched only when audit info
     * reports an authenticated user.
     */
    LinearLayout ll_id_card;
    LinearLayout ll_not_auth_name;
    LinearLayout ll_already_auth_name;
    EditText et_card_owner_already_auth;

    private String mAmount;

    /**
     * The amount travels as a String extra, so the caller keeps its formatting; no validation
     * happens here.
     */
    public static void start(BaseActivity activity, String amount) {
        activity.startActivity(new Intent(activity, QuickPayAddBankCardActivity.class).putExtra(
            KEY_AMOUNT, amount));
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walletsdk_activity_add_bank_card);
        PaymentInfo.getInstance().putIntoFlow(this);
        mAmount = getIntent().getStringExtra(KEY_AMOUNT);
        initView();
    }

    private void initView() {
        confirmDialog = new ConfirmDialog(this);
        supportBank = new SupportBank();
        et_id_card = (EditText) findViewById(R.id.et_id_card);

        et_card_owner_already_auth = (EditText) findViewById(R.id.et_card_owner_already_auth);

        et_card_no = (EditText) findViewById(R.id.et_confirm_card_no);
        et_card_owner = (EditText) findViewById(R.id.et_card_owner);

        ll_already_auth_name = (LinearLayout) findViewById(R.id.ll_already_auth_name);
        ll_not_auth_name = (LinearLayout) findViewById(R.id.ll_not_auth_name);
        ll_id_card = (LinearLayout) findViewById(R.id.ll_id_card);

        tv_support_bank_info = ((TextView) findViewById(R.id.tv_support_bank_info));
        tv_check = ((TextView) findViewById(R.id.tv_check));
        findViewById(R.id.rl_real_name_detail).setOnClickListener(this);

        tv_submit = ((TextView) findViewById(R.id.tv_submit));
        tv_submit.setOnClickListener(this);
        findViewById(R.id.iv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_check).setOnClickListener(this);

        CommonUtils.connectEditTextAndClearButton(et_id_card,
            findViewById(R.id.iv_clear_amount));

        CommonUtils.connectEditTextAndClearButton(et_card_no,
            findViewById(R.id.iv_clear_confirm_card));

        // Because the card field may hold spaces, isValidForm strips them before counting digits.
        CommonUtils.addFourDigitCardFormatWatcher(et_card_no);

        // Both requests start together, each with its own loading dialog. Until the audit info
        // arrives, mRealNameInfoDTO stays null, and submit() treats it as not loaded.
        requestSupportBankInfo();
        requestHasAuth();

        // Re-evaluates the submit button after every edit of the card number.
        et_card_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override public void afterTextChanged(Editable s) {
                isValidForm();
            }
        });
    }

    /**
     * Enables submit only for 12 to 19 characters once spaces are removed. For example, "6222 0212
     * 3456 7890" gives 16 and enables it, while "6222 0212 345" gives 11 and disables it. Until
     * the first edit, the button keeps the layout's initial state. The Luhn check is left to
     * submit.
     */
    private void isValidForm() {
        String cardNo = et_card_no.getText().toString().replace(" ", "").trim();

        if ((cardNo.length() < 12 || cardNo.length() > 19) ) {
            tv_submit.setEnabled(false);
        } else {
            tv_submit.setEnabled(true);
        }
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_submit) {
            submit();
        } else if (id == R.id.iv_cancel) {
            finish();
        } else if (id == R.id.rl_real_name_detail) {
            // Shows the cardholder explanation from resources in the shared confirmDialog, under
            // the title "持卡人说明".
            showConfirmContinueDialog(getResources().getString(R.string.ic_real_name_detail), "持卡人说明");
        } else if (id == R.id.tv_check) {
            WebViewActivity.start(QuickPayAddBankCardActivity.this, supportBankH5);
        }
    }

    /**
     * Reuses the single confirmDialog built in initView. A blank title leaves whatever title it
     * already had, and its one button only dismisses it.
     */
    private void showConfirmContinueDialog(String message, String title) {
        if (!StringUtils.isBlank(title)) {
            confirmDialog.setConfirmTitle(title);
        }
        confirmDialog.setMessageAlignLeft(message);
        confirmDialog.setLeftButton("我知道了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    private void requestHasAuth() {
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        ServiceAccessor.getWalletSpayService().getAuditInfo().enqueue(new Callback<StdResponse<AuditInfo>>() {
            @Override public void onResponse(Call<StdResponse<AuditInfo>> call,
                Response<StdResponse<AuditInfo>> response) {
                // response.body() is null for non-2xx responses, which is treated as missing data.
                // When the data is null, the form is left in its default layout.
                loadingDialog.dismiss();
                mRealNameInfoDTO = response.body() != null ? response.body().getData() : null;
                if (mRealNameInfoDTO != null) {
                    // The stored real name is shown and made unfocusable, so the authenticated
                    // submit path uses the audit record rather than anything typed.
                    if (mRealNameInfoDTO.isAuthenticated()) {
                        ll_already_auth_name.setVisibility(View.VISIBLE);
                        ll_not_auth_name.setVisibility(View.GONE);
                        ll_id_card.setVisibility(View.GONE);
                        et_card_owner_already_auth.setText(mRealNameInfoDTO.getRealName());
                        et_card_owner_already_auth.setFocusable(false);
                    } else {
                        ToastUtil.show("请先进行实名认证");
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<StdResponse<AuditInfo>> call, Throwable t) {
                // The audit field stays null here, so a later submit takes the manual name and ID
                // path.
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 获取支持银行信息
     */
    private void requestSupportBankInfo() {
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        // Only the first returned item is used. An empty list leaves the info text and tv_check
        // untouched.
        MobilePayResClient.getInstance()
            .getSupportBankInfo(QuickPayAddBankCardActivity.this, new AbstractRestClient.ResponseCallBack() {
                @Override public void onFailure(com.lanvitor.android.sdk.wallet.api.Response response, Throwable t) {
                    loadingDialog.dismiss();
                    NetworkToastUtil.showResponseMessage(response, t, "获取支持银行信息失败");
                }

                @Override public void onSuccess(com.lanvitor.android.sdk.wallet.api.Response response) {
                    loadingDialog.dismiss();
                    // Assumes the model for this call is a SupportBankInfo; getItems may return
                    // null, which is checked next.
                    List<SupportBankInfo.Info> items = ((SupportBankInfo) response.getModel()).getItems();

                    if (items == null || items.size() == 0) {
                        return;
                    }

                    SupportBankInfo.Info info = items.get(0);
                    if (info != null) {
                        tv_support_bank_info.setText(info.getSupportBankInfo());
                        supportBankH5 = info.getH5();
                        tv_check.setVisibility(View.VISIBLE);
                    }
                }
            });
    }

    private void submit() {
        // Taken as typed, including any spaces; QuickPayCheckPhoneActivity.start removes the
        // spaces before passing the number on.
        final String cardNo = et_card_no.getText().toString();
        if (mRealNameInfoDTO != null && mRealNameInfoDTO.isAuthenticated()) {
            if (StringUtils.isBlank(cardNo)) {
                ToastUtil.show("请输入银行卡号");
                return;
            }

            supportBank.setCardNo(cardNo);
            // Concatenating with "" gives a String even when getRealName returns null, in which
            // case it becomes the text "null".
            supportBank.setRealName(mRealNameInfoDTO.getRealName() + "");
            supportBank.setIdCardNum(mRealNameInfoDTO.getIdNumber());
            supportBank.setSupppotBankH5(supportBankH5);

            // Rejects numbers failing the Luhn checksum locally with a toast, so no identify
            // request is sent for them.
            if (Luhn.luhn(cardNo)) {
                final LoadingDialog loadingDialog = new LoadingDialog(QuickPayAddBankCardActivity.this);
                loadingDialog.show();
                MobilePayResClient.getInstance()
                        .bankCardIdentify(QuickPayAddBankCardActivity.this, cardNo, "quickpay", mAmount, new AbstractRestClient.ResponseCallBack() {
                        @Override
                        public void onFailure(com.lanvitor.android.sdk.wallet.api.Response response, Throwable t) {
                            loadingDialog.dismiss();
                            IdentifyBankCard model = (IdentifyBankCard) response.getModel();
                            if (model != null) {
                                onBankCardIsValid(cardNo, model);
                            } else {
                                NetworkToastUtil.showResponseMessage(response, t, "");
                            }
                        }
                        @Override
                        public void onSuccess(com.lanvitor.android.sdk.wallet.api.Response response) {
                            loadingDialog.dismiss();
                            IdentifyBankCard model = (IdentifyBankCard) response.getModel();
                            onBankCardIsValid(cardNo, model);
                        }
                });
            } else {
                ToastUtil.show("卡号输入有误，请核对后重新输入");
            }
        } else {
            // This branch runs when audit info was not loaded or the user is not authenticated. The
            // fields are checked in screen order, and only the first empty one is reported.
            if (StringUtils.isBlank(et_card_no.getText().toString())) {
                ToastUtil.show("请输入银行卡号");
                return;
            }
            if (StringUtils.isBlank(et_card_owner.getText().toString())) {
                ToastUtil.show("请输入真实姓名");
                return;
            }
            if (StringUtils.isBlank(et_id_card.getText().toString())) {
                ToastUtil.show("请输入身份证号码");
                return;
            }
            // Server-side field names for the authentication request are "name" and "id_number".
            Map<String, Object> params = new HashMap<>();
            params.put("name", et_card_owner.getText().toString().trim());
            params.put("id_number", et_id_card.getText().toString().trim());

            supportBank.setRealName(et_card_owner.getText().toString().trim());
            supportBank.setCardNo(et_card_no.getText().toString().trim());
            supportBank.setIdCardNum(et_id_card.getText().toString().trim());
            supportBank.setSupppotBankH5(supportBankH5);
            final LoadingDialog loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
            AuthenticateRestClient.getInstance()
                .applyAuthenticate(params, new AbstractRestClient.ResponseCallBack() {
                    @Override public void onFailure(com.lanvitor.android.sdk.wallet.api.Response response, Throwable t) {
                        loadingDialog.dismiss();
                        NetworkToastUtil.showResponseMessage(response, t, R.string.submit_failed);
                    }

                    // On success the server message is toasted and a Message with what = 100 is
                    // posted to the default EventBus; this screen stays open.
                    @Override public void onSuccess(com.lanvitor.android.sdk.wallet.api.Response response) {
                        loadingDialog.dismiss();
                        ToastUtil.show(response.getMessage());
                        Message msg = new Message();
                        msg.what = 100;
                        EventBus.getDefault().post(msg);
                    }
                });
        }
    }

    /**
     * Valid cards go straight to phone verification. Otherwise a dialog lets the user go back or
     * continue anyway, and continuing opens the same screen with the same arguments. Both calls
     * pass an empty card id and true for isNewBindCard.
     */
    private void onBankCardIsValid(final String cardNo, final IdentifyBankCard bankCard) {
        boolean isValid = bankCard.is_valid();
        if (isValid) {
            QuickPayCheckPhoneActivity.start(QuickPayAddBankCardActivity.this, bankCard.getBank_name(),
                "", cardNo , bankCard.getChannel(), true);
        } else {
            // A new local dialog, separate from the confirmDialog field, so the cardholder
            // dialog's title and buttons are not disturbed.
            final ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setMessage("该卡不支持本次交易，您可返回进行更换银行卡或继续完成绑卡");
            confirmDialog.setLeftButton(R.string.back, new View.OnClickListener() {
                @Override public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.setRightButton("继续", new View.OnClickListener() {
                @Override public void onClick(View view) {
                    confirmDialog.dismiss();
                    QuickPayCheckPhoneActivity.start(QuickPayAddBankCardActivity.this, bankCard.getBank_name(),
                        "", cardNo, bankCard.getChannel(), true);
                }
            });
            confirmDialog.show();
        }
    }
}
