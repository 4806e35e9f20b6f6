package com.lanvitor.android.sdk.wallet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanvitor.android.sdk.wallet.R;
import com.lanvitor.android.sdk.wallet.WalletSdk;
import com.lanvitor.android.sdk.wallet.adapter.PayMethodListAdapter;
import com.lanvitor.android.sdk.wallet.api.model.PaymentInfo;
import com.lanvitor.android.sdk.wallet.dialogs.LoadingDialog;
import com.lanvitor.android.sdk.wallet.dialogs.MyDialog;
import com.lanvitor.android.sdk.wallet.dialogs.PayPasswordListener;
import com.lanvitor.android.sdk.wallet.model_helper.items.PayMethodInfo;
import com.lanvitor.android.sdk.wallet.network.ServiceAccessor;
import com.lanvitor.android.sdk.wallet.network.WalletSpayService;
import com.lanvitor.android.sdk.wallet.network.constant_data.BusinessType;
import com.lanvitor.android.sdk.wallet.network.constant_data.PayMethodIndex;
import com.lanvitor.android.sdk.wallet.network.request_data.RechargeUseThirdPartyRequestData;
import com.lanvitor.android.sdk.wallet.network.response_data.ThirdPartyPaymentResultDTO;
import com.lanvitor.android.sdk.wallet.utils.CommonUtils;
import com.lanvitor.android.sdk.wallet.utils.MoneyUtil;
import com.lanvitor.android.sdk.wallet.utils.NetworkToastUtil;
import com.lanvitor.android.sdk.wallet.utils.PayUtils;
import com.lanvitor.android.utils.ToastUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.ext.bean.StdResponse;

/**
 * Recharge: the amount, and a recharge method of those the server offers. Recharging the wallet
 * goes through a bound card (quick pay) or Alipay; recharging an earnest-money account moves money
 * from the wallet balance, with the pay password.
 */
public class NewChargeMethodActivity extends BaseActivity implements View.OnClickListener {

    private static final String KEY_AMOUNT = "amount";
    private static final String KEY_BUSINESS_CODE = "business_code";
    private static final String KEY_ACCOUNT_CODE = "account_code";
    private static final String KEY_REQUEST_CODE = "request_code";

    private EditText et_amount;
    private PayMethodListAdapter mAdapter;
    private String mBusinessCode;
    private String mAccountCode;
    private Integer mRequestCode;

    /**
     * Wallet recharge, with the amount typed by the user and the configured business code.
     */
    public static void start(Context context) {
        start(context, null, null, null);
    }

    /**
     * @param amount       the amount in yuan to recharge, or null to let the user type it
     * @param businessCode null for the platform's business code
     */
    public static void start(Context context, String amount, String businessCode, Integer requestCode) {
        context.startActivity(intent(context, businessCode, requestCode).putExtra(KEY_AMOUNT, amount));
    }

    /**
     * Recharges the earnest-money account accountCode of the business businessCode.
     */
    public static void startRechargeEarnestMoney(Context context, String businessCode, String accountCode,
                                                 Integer requestCode) {
        // The account code makes this an earnest-money recharge. The title, the allowed methods
        // and the account type all follow from it.
        context.startActivity(intent(context, businessCode, requestCode).putExtra(KEY_ACCOUNT_CODE, accountCode));
    }

    /**
     * The request code is put only when given, so onCreate can tell "none" from 0.
     */
    private static Intent intent(Context context, String businessCode, Integer requestCode) {
        Intent intent = new Intent(context, NewChargeMethodActivity.class).putExtra(KEY_BUSINESS_CODE, businessCode);
        if (requestCode != null) {
            intent.putExtra(KEY_REQUEST_CODE, requestCode.intValue());
        }
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start a screen.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walletsdk_activity_new_charge_method);
        Intent intent = getIntent();
        mBusinessCode = intent.getStringExtra(KEY_BUSINESS_CODE);
        // A missing or empty business code falls back to the configured one, which may itself be
        // null.
        if (TextUtils.isEmpty(mBusinessCode)) {
            mBusinessCode = WalletSdk.getConfig().getBusinessCode();
        }
        mAccountCode = intent.getStringExtra(KEY_ACCOUNT_CODE);
        // hasExtra keeps an absent code as null rather than 0. It is passed on to the success
        // notice and to Alipay.
        mRequestCode = intent.hasExtra(KEY_REQUEST_CODE) ? intent.getIntExtra(KEY_REQUEST_CODE, 0) : null;
        // Marks the shared payment info as a recharge for the screens that follow.
        PaymentInfo.getInstance().setPurpose(PaymentInfo.PURPOSE_RECHARGE);

        ((TextView) findViewById(R.id.tv_title)).setText(mAccountCode == null ? "充值" : "保证金充值");
        findViewById(R.id.iv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        mAdapter = new PayMethodListAdapter(mBusinessCode, BusinessType.Recharge, null);
        mAdapter.prepareGotoAuthTips((TextView) findViewById(R.id.tv_goto_auth));
        RecyclerView list = (RecyclerView) findViewById(R.id.listView);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(mAdapter);

        et_amount = (EditText) findViewById(R.id.et_amount);
        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The adapter gets the amount in cents on every edit.
                mAdapter.setPayAmount(MoneyUtil.toCent(s.toString()));
            }
        });
        // Set after the watcher is added, so a preset amount reaches the adapter too.
        String amount = intent.getStringExtra(KEY_AMOUNT);
        if (!TextUtils.isEmpty(amount)) {
            et_amount.setText(amount);
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores a quick second tap, so a single recharge is sent.
        if (CommonUtils.isFastDoubleClick(v)) {
            return;
        }
        if (v.getId() == R.id.iv_cancel) {
            finish();
            return;
        }
        final long cents = MoneyUtil.toCent(et_amount.getText().toString());
        PayMethodInfo method = mAdapter.getSelectedPayMethod();
        // Checks run in order: the amount, then the method. Only the first failing check shows its
        // toast.
        if (cents <= 0) {
            ToastUtil.show("请输入充值金额");
        } else if (method == null) {
            ToastUtil.show("请选择充值方式");
        } else if (method.getIndexId() == PayMethodIndex.QuickPay && mAccountCode == null) {
            PayOrRechargeActivity.start(this, cents, true, mRequestCode);
        } else if (method.getIndexId() == PayMethodIndex.WalletBalance) {
            rechargeFromBalance(cents, method.getChannelName());
        } else if (method.getIndexId() == PayMethodIndex.AliPay) {
            rechargeWithAlipay(cents, method.getChannelName());
        } else {
            ToastUtil.show("暂不支持该充值方式");
        }
    }

    /**
     * Asks for the pay password and sends the recharge only after it is verified.
     */
    private void rechargeFromBalance(final long cents, final String channelName) {
        MyDialog dialog = new MyDialog(this, R.style.Alphadialog);
        dialog.setOnPayPasswordListener(new PayPasswordListener() {
            @Override
            public void onVerifyPasswordSuccess(String password) {
                JsonObject extension = new JsonObject();
                // For a wallet recharge mAccountCode is null, so the extension holds a JSON null
                // accountCode.
                extension.addProperty("accountCode", mAccountCode);
                // The amount goes as a string of cents. mAccountCode picks the wallet or the
                // earnest-money account type.
                send(ServiceAccessor.getWalletSpayService().recharge(String.valueOf(cents), channelName, mBusinessCode,
                        extension.toString(), password, mAccountCode == null
                                ? WalletSpayService.ACCOUNT_TYPE_DEFAULT : WalletSpayService.ACCOUNT_TYPE_EARNEST_MONEY),
                        cents, false);
            }
        });
        dialog.showCommonPayDialog(this, MyDialog.PayDialogType.WALLET_PAY, MoneyUtil.toString(cents));
    }

    /**
     * This only creates the order; the payment itself happens in Alipay through PayUtils.
     */
    private void rechargeWithAlipay(long cents, String channelName) {
        send(ServiceAccessor.getWalletSpayService().recharge(
                new RechargeUseThirdPartyRequestData(cents, channelName, mBusinessCode)), cents, true);
    }

    private void send(Call<StdResponse<ThirdPartyPaymentResultDTO>> call, final long cents, final boolean alipay) {
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        call.enqueue(new Callback<StdResponse<ThirdPartyPaymentResultDTO>>() {
            @Override
            public void onResponse(Call<StdResponse<ThirdPartyPaymentResultDTO>> call,
                                   Response<StdResponse<ThirdPartyPaymentResultDTO>> response) {
                loadingDialog.dismiss();
                // An Alipay response carries only the order to pay. A balance recharge is already
                // done, so success is reported here.
                if (alipay) {
                    PayUtils.payWithAlipay(NewChargeMethodActivity.this, response.body().getData().order_info,
                            "recharge", MoneyUtil.toString(cents), mRequestCode);
                } else {
                    PaymentInfo.getInstance().notifyAllPaymentIsSuccess(mRequestCode);
                    TransResultActivity.start(NewChargeMethodActivity.this, "recharge", true, MoneyUtil.toString(cents));
                }
                // The screen closes on every response, leaving the result or Alipay screen in
                // front.
                finish();
            }

            @Override
            public void onFailure(Call<StdResponse<ThirdPartyPaymentResultDTO>> call, Throwable t) {
                loadingDialog.dismiss();
                // On failure the screen stays open with its amount and method, so the user can try
                // again.
                NetworkToastUtil.showMessage(t, "充值失败");
            }
        });
    }
}
